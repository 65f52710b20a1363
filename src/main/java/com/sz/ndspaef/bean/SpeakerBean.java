/*
 * An immutable pair of a speaker index and a type, both set once in the constructor.
 */
package com.sz.ndspaef.bean;

public class SpeakerBean {
    private int idxInt, typeInt;

    public SpeakerBean(int idexInt, int typeInt) {
        this.idxInt = idexInt;
        this.typeInt = typeInt;
    }

    public int getIdxInt() {
        return idxInt;
    }

    public int getTypeInt() {
        return typeInt;
    }
}
