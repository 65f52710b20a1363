/*
 * Ten consecutive int codes, 0 to 9: E_CarBack_NON first, then eight HIGH codes, then
 * E_CarBack_AUX, with no count constant.
 */
package com.sz.ndspaef.effect;

//车载通道
public interface eCarbackSource {
    int E_CarBack_NON = 0 ;
    int E_CarBack_HIGH_C12 = 1;
    int E_CarBack_HIGH_C34 = 2 ;
    int E_CarBack_HIGH_C56 = 3 ;
    int E_CarBack_HIGH_C78 = 4 ;
    int E_CarBack_HIGH_C910 = 5 ;
    int E_CarBack_HIGH_C1112 = 6 ;
    int E_CarBack_HIGH_C1314 = 7 ;
    int E_CarBack_HIGH_C1516 = 8 ;
    int E_CarBack_AUX = 9;
}
