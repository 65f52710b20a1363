/*
 * Position codes run from 1 to 8, with SPK_IDX_NULL as 0 and SPK_IDX_MAX (9) one past the last.
 */
package com.sz.ndspaef.effect;

//扬声器布线序号
public interface NDSP_SPEAKER_INDEX {
    int SPK_IDX_NULL = 0;
    int SPK_IDX_FL = 1;
    int SPK_IDX_FR = 2;

    int SPK_IDX_RL = 3;
    int SPK_IDX_RR = 4;

    int SPK_IDX_FC = 5;
    int SPK_IDX_RC = 6;

    int SPK_IDX_SURR_L = 7;
    int SPK_IDX_SURR_R = 8;

    int SPK_IDX_MAX = 9;
}
