/*
 * Fourteen consecutive int filter type codes, 0 to 13. Unlike most sibling interfaces there is no
 * MAX constant, so any range check has to hard-code 13.
 */
package com.sz.ndspaef.effect;

public interface NDSP_Biquad_Filter_Type
{
    int NDSP_BiquadFilter_AP1 = 0;
    int NDSP_BiquadFilter_LP1 = 1;
    int NDSP_BiquadFilter_HP1 = 2;
    int NDSP_BiquadFilter_LS1 = 3;
    int NDSP_BiquadFilter_HS1 = 4;
    int NDSP_BiquadFilter_LP2 = 5;
    int NDSP_BiquadFilter_HP2 = 6;
    int NDSP_BiquadFilter_LS2 = 7;
    int NDSP_BiquadFilter_HS2 = 8;
    int NDSP_BiquadFilter_PEAK = 9;
    int NDSP_BiquadFilter_NOTCH = 10;
    int NDSP_BiquadFilter_AP2 = 11;
    int NDSP_BiquadFilter_BP2 = 12;
    int NDSP_BiquadFilter_BP2_0GAIN = 13;
}
