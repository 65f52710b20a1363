package com.sz.ndspaef.effect;

//滤波器函数类型的定义
/*
butterworth 巴特沃兹
bessel 贝塞尔
linkwitz-reily 琳克威茨-瑞里 ,又叫l-r
lpd1 线性相位D
lpd2 线性相位D2
pmb1 离子移动 ,PMB
pmb2 离子移动2
*/
public interface NDSP_XOVER_FILTER_FUNCTION {
    /**
     * Values run 0 to 6 without gaps and with no count constant to bound them.
     */
    int NDSP_XOVER_BUTTWORTH = 0;  //巴特沃兹
    int NDSP_XOVER_BESSEL = 1;  //贝塞尔
    int NDSP_XOVER_LINKWITZREILY = 2; //林克威兹瑞利 ,又叫l-r
    int NDSP_XOVER_LPD1 = 3;  //线性相位D
    int NDSP_XOVER_LPD2 = 4;  //线性相位D2
    int NDSP_XOVER_PMB1 = 5;  //离子移动 ,PMB
    int NDSP_XOVER_PMB2 = 6;  //离子移动2
}
