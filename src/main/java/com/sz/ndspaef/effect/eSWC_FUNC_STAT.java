/*
 * Four status codes, 0 to 3, starting at SWC_FUNC_EMPTY.
 */
package com.sz.ndspaef.effect;

public interface eSWC_FUNC_STAT {
   int SWC_FUNC_EMPTY= 0;
   int SWC_FUNC_LOCK= 1;
   int SWC_FUNC_STUDY= 2;
   int SWC_FUNC_UNSAVE = 3;
}
