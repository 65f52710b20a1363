package com.sz.ndspaef.effect;

//扬声器类型
public interface NDSP_SPEAKER_TYPE {
    int SPK_FULL = 0; //全音
    int SPK_TWEETER = 1;  //高音
    int SPK_MID = 2;  //中音
    int SPK_WOOFER = 3;   //低音
    int SPK_MT = 4;  //中低音
    int SPK_MF = 5;  //中高音
    int SPK_SUBWF = 6; //超低音或重低音
    /**
     * Count of types, one past SPK_SUBWF; not itself a speaker type.
     */
    int SPK_TYPE_MAX = 7;
}
