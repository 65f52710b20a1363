/*
 * Two tXoverFilter structs embedded inline, hpf then lpf, so the native layout is two consecutive
 * five-field filter records.
 */
package com.sz.ndspaef.effect;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * 扬声器参数
 */
public class tNdspSpeaker extends Structure {
    public tXoverFilter hpf;
    public tXoverFilter lpf;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "hpf",
                "lpf");
    }
}
