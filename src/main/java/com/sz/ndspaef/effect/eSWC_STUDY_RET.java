/*
 * Three result codes: SWC_OK is 0, then SWC_READ_FAILED is 1 and SWC_FUNC_CONFLICT is 2.
 */
package com.sz.ndspaef.effect;

public interface eSWC_STUDY_RET {
    int SWC_OK = 0 ;
    int SWC_READ_FAILED = 1 ;
    int SWC_FUNC_CONFLICT = 2 ;
}
