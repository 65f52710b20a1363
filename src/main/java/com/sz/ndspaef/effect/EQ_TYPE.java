/*
 * Two int codes, 0 and 1, one for each EQ kind named here.
 */
package com.sz.ndspaef.effect;

public interface EQ_TYPE
{
    int EQ_TYPE_PEQ = 0;
    int EQ_TYPE_GEQ = 1;
}
