/*
 * Seven function codes, 0 to 6; SWC_FUNC_MAX (7) also sizes the element array in tSWC.
 */
package com.sz.ndspaef.effect;

public interface eSWC_FUNC {
   int SWC_FUNC_PLAY = 0;
   int SWC_FUNC_PRE = 1;
   int SWC_FUNC_NEXT= 2;
   int SWC_FUNC_MainVOL_UP = 3;
   int SWC_FUNC_MainVOL_DOWN = 4;
   int SWC_FUNC_MainVOL_MUTE = 5;
   int SWC_FUNC_SRC= 6;
   int SWC_FUNC_MAX = 7;
}
