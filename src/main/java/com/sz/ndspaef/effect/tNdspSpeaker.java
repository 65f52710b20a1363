package com.sz.ndspaef.effect;

import com.sun.jna.Structure;

/**
 * 扬声器参数
 */
public class tNdspSpeaker extends Structure {
    /**
     * Both filters are embedded by value, hpf first, then lpf.
     */
    public tXoverFilter hpf;
    public tXoverFilter lpf;
}
