package com.sz.ndspaef.bean;

/**
 * 输入源：名称和类型（INPUT_TYPE）
 */
public class InputSource {
    private String name;
    private int inputType;

    public InputSource(String name, int inputType) {
        this.name = name;
        this.inputType = inputType;
    }

    public String getName() {
        return name;
    }

    public int getInputType() {
        return inputType;
    }
}
