/*
 * A five-field crossover record embedded twice in tNdspSpeaker. Its native order is Slope, type,
 * Func, Freq, enable, which differs from the type, func, slope argument order of
 * effectRespCurv_set_xover.
 */
package com.sz.ndspaef.effect;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * 分频器设置
 */
public class tXoverFilter extends Structure {
    public int Slope;            //斜率

    public int type;            //分频类型

    public int Func;            //分频的函数

    public float Freq;          //分频频率

    public int enable;          //使能

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "Slope",
                "type",
                "Func",
                "Freq",
                "enable");
    }
}
