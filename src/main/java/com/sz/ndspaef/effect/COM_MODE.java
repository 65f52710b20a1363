/*
 * Four consecutive int mode codes, 0 to 3, passed around as plain ints.
 */
package com.sz.ndspaef.effect;

public interface COM_MODE
{
    int COM_MODE_LOCAL = 0;
    int COM_MODE_TCP = 1;
    int COM_MODE_UART = 2;
    int COM_MODE_HID = 3;
}
