/*
 * Input codes run from 0 to 6, and INPUT_TYPE_MAX (7) is one past the last, so it can serve as a
 * count.
 */
package com.sz.ndspaef.effect;

public interface INPUT_TYPE
{
    int INPUT_TYPE_OFF = 0;
    int INPUT_TYPE_AUX = 1;
    int INPUT_TYPE_BT = 2;
    int INPUT_TYPE_HIGH = 3;
    int INPUT_TYPE_OPT = 4;
    int INPUT_TYPE_COAX = 5;
    int INPUT_TYPE_USB = 6;
    int INPUT_TYPE_MAX = 7;
}
