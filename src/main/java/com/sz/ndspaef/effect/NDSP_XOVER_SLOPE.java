package com.sz.ndspaef.effect;

//斜率相关的定义
public interface NDSP_XOVER_SLOPE {
    int NDSP_XOVER_SLOPE_6 = 0;  //6dB/oct
    int NDSP_XOVER_SLOPE_12 = 1;  //12dB/oct
    int NDSP_XOVER_SLOPE_18 = 2;  //18dB/oct
    int NDSP_XOVER_SLOPE_24 = 3;  //24dB/oct
    int NDSP_XOVER_SLOPE_30 = 4;  //30dB/oct
    int NDSP_XOVER_SLOPE_36 = 5;  //36dB/oct
    int NDSP_XOVER_SLOPE_42 = 6;  //42dB/oct
    int NDSP_XOVER_SLOPE_48 = 7;  //48dB/oct
    /**
     * For 0 to 7 the slope is (value + 1) * 6 dB/oct, e.g. 3 gives 24; OFF (8) breaks that rule.
     */
    int NDSP_XOVER_SLOPE_OFF = 8;
}
