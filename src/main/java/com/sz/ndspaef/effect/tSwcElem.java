/*
 * A four-int JNA structure, read back by ndsp_swc_getFunc through ByReference and also used as the
 * element type of tSWC's inline array.
 */
package com.sz.ndspaef.effect;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class tSwcElem extends Structure {

    public int func;
    public int func_status;
    public int key_presstype;
    public int key_id;

    /**
     * ByReference passes a pointer to the struct, while ByValue copies the struct into the call.
     */
    public static class ByReference extends tSwcElem implements Structure.ByReference{

    }

    public static class ByValue extends tSwcElem implements Structure.ByValue{

    }


    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "func",
                "func_status",
                "key_presstype",
                "key_id");
    }
}
