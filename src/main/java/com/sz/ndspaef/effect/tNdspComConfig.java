/*
 * Connection settings passed to ndsp_open by reference: a write callback, an opaque ctx pointer
 * and a timeout in milliseconds, in that native order.
 */
package com.sz.ndspaef.effect;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * 通信的属性和函数挂钩
 */
public class tNdspComConfig extends Structure {

    /**
     * Must stay reachable for as long as native code may call it.
     */
    public JNAEffectRespCurv.com_write_fptr writeCB; //不同函数的回调函数

    public Pointer ctx;                         //上下文

    public int timeout_ms ;	                    //回复超时

    public static class ByReference extends tNdspComConfig implements Structure.ByReference {


    }

    public static class ByValue extends tNdspComConfig implements Structure.ByValue {

    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "writeCB",
                "ctx",
                "timeout_ms");
    }
}
