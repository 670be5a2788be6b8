package com.alipay.mpaas.bundle.record;

import com.squareup.wire.ProtoEnum;

/**
 * What a patch does to an entry: CHANGE (bsdiff patch or nested patch), ADD (the patch carries the
 * whole entry), REMOVE (dropped from the new tree), NOCHANGE (copied from the old tree).
 */
public enum OpType implements ProtoEnum {
    CHANGE(0),
    ADD(1),
    REMOVE(2),
    NOCHANGE(3);

    private final int value;

    OpType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
