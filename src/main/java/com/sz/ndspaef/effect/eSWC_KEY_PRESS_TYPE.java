/*
 * Two press codes: SWC_KEY_SHORT is 0 and SEC_KEY_LONG is 1.
 */
package com.sz.ndspaef.effect;

public interface eSWC_KEY_PRESS_TYPE {
   int SWC_KEY_SHORT = 0 ;
   int SEC_KEY_LONG= 1 ;
}
