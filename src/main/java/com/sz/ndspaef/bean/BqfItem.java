/*
 * Holds one filter band for a channel: an id, a channel number, an enable value, and either a type
 * with gain, Q and frequency or a frequency with function and slope, depending on which
 * constructor is used. Fields that the chosen constructor skips stay at Java defaults (0 or
 * false), while selectType starts at 1. Extra UI state, such as the selected flag, peg mode and a
 * previous gain, is set only through the setters.
 */
package com.sz.ndspaef.bean;

public class BqfItem {
    private int ID;
    private int selectType = 1;
    private boolean pegMode;
    private int enable,type,function,slope;
    /**
     * oldGain has no constructor argument; it holds whatever setOldGain last stored, and 0 before
     * that.
     */
    private float gain, q, freq,oldGain;
    private int ch;

    /**
     * Builds the gain, Q and frequency form; function and slope stay 0.
     */
    public BqfItem(int ch, int id, int enable, int type, float gain, float q, float freq) {
        this.enable = enable;
        this.type = type;
        this.gain = gain;
        this.q = q;
        this.freq = freq;
        ID = id;
        this.ch = ch;
    }

    /**
     * Builds the frequency, function and slope form; type, gain and q stay 0.
     */
    public BqfItem(int ch, int id, int enable, float freq, int function, int slope) {
        this.enable = enable;
        this.freq = freq;
        this.function = function;
        this.slope = slope;
        ID = id;
        this.ch = ch;
    }

    /**
     * Copies only the enable value and the channel from the other item; id, frequency, gain and
     * the rest keep their current values.
     */
    public void copy(BqfItem eqItem) {
        enable = eqItem.getEnable();
        ch = eqItem.getCh();
        ch = eqItem.getCh();
    }

    private boolean ifSelected;

    public float getOldGain() {
        return oldGain;
    }

    public void setOldGain(float oldGain) {
        this.oldGain = oldGain;
    }

    public int getCh() {
        return ch;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public boolean isPegMode() {
        return pegMode;
    }

    public void setPegMode(boolean pegMode) {
        this.pegMode = pegMode;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public boolean isIfSelected() {
        return ifSelected;
    }

    public void setIfSelected(boolean ifSelected) {
        this.ifSelected = ifSelected;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public int getSlope() {
        return slope;
    }

    public void setSlope(int slope) {
        this.slope = slope;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getGain() {
        return gain;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public float getQ() {
        return q;
    }

    public void setQ(float q) {
        this.q = q;
    }

    public float getFreq() {
        return freq;
    }

    public void setFreq(float freq) {
        this.freq = freq;
    }


}
