package com.alipay.mpaas.bundle.record;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * The record of one patched archive (Wire message, entry_records.pb): its entries in archive
 * order, and the compression level the new archive is packed with (null for the default).
 * compressLevel is not final: the patcher sets it before repacking.
 */
public final class ZipFileRecord extends Message {
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, label = REPEATED, messageType = ZipEntryRecord.class)
    public final List<ZipEntryRecord> entries;

    @ProtoField(tag = 2, type = INT32)
    public Integer compressLevel;

    public ZipFileRecord(List<ZipEntryRecord> entries, Integer compressLevel) {
        this.entries = immutableCopyOf(entries);
        this.compressLevel = compressLevel;
    }

    private ZipFileRecord(Builder builder) {
        this(builder.entries, builder.compressLevel);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<ZipFileRecord> {
        public List<ZipEntryRecord> entries;
        public Integer compressLevel;

        public Builder() {
        }

        public Builder entries(List<ZipEntryRecord> entries) {
            this.entries = checkForNulls(entries);
            return this;
        }

        public Builder compressLevel(Integer compressLevel) {
            this.compressLevel = compressLevel;
            return this;
        }

        @Override
        public ZipFileRecord build() {
            return new ZipFileRecord(this);
        }
    }
}
