/*
 * Holds one entry of a patched archive as a Wire message, built either through the public
 * constructor or field by field through Builder. The tag numbers in the ProtoField annotations fix
 * the encoding. Records written earlier decode correctly only while each tag keeps its number and
 * type.
 */
package com.alipay.mpaas.bundle.record;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * One entry of a patch (Wire message): its path relative to the archive root, the MD5 of the new
 * entry, its kind and the operation.
 */
public final class ZipEntryRecord extends Message {
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = STRING)
    public final String path;

    @ProtoField(tag = 2, type = STRING)
    public final String md5;

    @ProtoField(tag = 3, type = ENUM)
    public final EntryType entryType;

    @ProtoField(tag = 4, type = ENUM)
    public final OpType opType;

    public ZipEntryRecord(String path, String md5, EntryType entryType, OpType opType) {
        this.path = path;
        this.md5 = md5;
        this.entryType = entryType;
        this.opType = opType;
    }

    /**
     * Builder values are taken without checks, so any field left unset on the Builder is null in
     * the record.
     */
    private ZipEntryRecord(Builder builder) {
        this(builder.path, builder.md5, builder.entryType, builder.opType);
        setBuilder(builder);
    }

    /**
     * Each setter returns the same Builder, so calls can be chained before build().
     */
    public static final class Builder extends Message.Builder<ZipEntryRecord> {
        public String path;
        public String md5;
        public EntryType entryType;
        public OpType opType;

        public Builder() {
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder entryType(EntryType entryType) {
            this.entryType = entryType;
            return this;
        }

        public Builder opType(OpType opType) {
            this.opType = opType;
            return this;
        }

        @Override
        public ZipEntryRecord build() {
            return new ZipEntryRecord(this);
        }
    }
}
