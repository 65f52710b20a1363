/*
 * Three ints that native code passes by reference to the JNAEffectRespCurv.CB callback; JNA reads
 * them from native memory before invoke runs.
 */
package com.sz.ndspaef.effect;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class tSwcFuncResult extends Structure {
    public int result;
    public int cur_func;
    public int conflict_func ;

    public static class ByReference extends tSwcFuncResult implements Structure.ByReference{

    }

    public static class ByValue extends tSwcFuncResult implements Structure.ByValue{

    }


    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "result",
                "cur_func",
                "conflict_func");
    }
}
