/*
 * Error codes with 0 meaning no error and negatives running down to -10 without gaps; -9 has no
 * counterpart in API_RETURN_VALUE.
 */
package com.sz.ndspaef.effect;

public interface MSG_ERR
{
    int MSG_ERR_NULL = 0;
    int MSG_ERR = -1;
    int MSG_ERR_DISCONNECT = -2;
    int MSG_ERR_BLOCK = -3;
    int MSG_ERR_VERIFY = -4;
    int MSG_ERR_UNSUPPORT = -5;
    int MSG_ERR_OUT_RANGE = -6;
    int MSG_ERR_NOT_ALLOWED = -7;
    int MSG_ERR_WRONG_FORMAT = -8;
    int MSG_ERR_AEF_NOT_RUN = -9;
    int MSG_ERR_TIMEOUT = -10;
}
