/*
 * A JNA structure filled by ndsp_swc_get_all, holding its tSwcElem entries inline.
 */
package com.sz.ndspaef.effect;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class tSWC extends Structure {
    /**
     * The array length, SWC_FUNC_MAX (7), fixes the native size, so changing that constant changes
     * the layout expected here.
     */
    public tSwcElem[] elem = new tSwcElem[eSWC_FUNC.SWC_FUNC_MAX] ;

    public static class ByReference extends tSWC implements Structure.ByReference{

    }

    public static class ByValue extends tSWC implements Structure.ByValue{

    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "elem");
    }
}
