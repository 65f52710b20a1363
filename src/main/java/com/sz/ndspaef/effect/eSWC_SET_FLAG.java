/*
 * Five flag codes, 0 to 4, from SWC_FLAG_CLEAR to SWC_FLAG_RESTORE.
 */
package com.sz.ndspaef.effect;

public interface eSWC_SET_FLAG {
    int SWC_FLAG_CLEAR = 0 ;
    int SWC_FLAG_STUDY= 1;
    int SWC_FLAG_DEL = 2;
    int SWC_FLAG_SAVE = 3;
    int SWC_FLAG_RESTORE = 4;
}
