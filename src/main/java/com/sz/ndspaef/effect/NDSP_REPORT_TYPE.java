/*
 * Six report kind codes, 0 to 5, with no count constant.
 */
package com.sz.ndspaef.effect;

public interface NDSP_REPORT_TYPE
{
    int NDSP_REPORT_TEST = 0;
    int NDSP_REPORT_BEAT = 1;
    int NDSP_REPORT_INSOURCE = 2;
    int NDSP_REPORT_SWC = 3;
    int NDSP_REPORT_MainVol = 4;
    int NDSP_REPORT_UDISK = 5;
}
