package com.sz.ndspaef.bean;

/**
 * 输入源的输入电平
 */
public class InputVolume {
    private int volume;
    private int inputType;

    public InputVolume(int volume, int inputType) {
        this.volume = volume;
        this.inputType = inputType;
    }

    public int getVolume() {
        return volume;
    }

    public int getInputType() {
        return inputType;
    }
}
