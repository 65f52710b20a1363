/*
 * Integer result codes: 0 means success and every other value is negative. Values -1 to -8 and -10
 * equal MSG_ERR's values.
 */
package com.sz.ndspaef.effect;

public interface API_RETURN_VALUE
{
    int API_UNKNOWN_ERR = -1;
    int API_SUCCEED = 0;
    int DEV_DICONNECT = -2;
    int DEV_COM_BLOCK = -3;
    int DEV_COM_VERIFY = -4;
    int DEV_UNSUPPORT = -5;
    int DEV_OUT_RANGE = -6;
    int DEV_NOT_ALLOWED = -7;
    int DEV_WRONG_FORMAT = -8;
    int DEV_NO_UDISK = -12;
    int DEC_COM_TIMEOUT = -10;
    int DEC_OCCUPY = -11;
}
