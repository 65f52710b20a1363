/*
 * A JNA structure mirroring a native product description: two strings, ten ints, a third string
 * and two raw pointers. They are laid out in the order getFieldOrder lists.
 */
package com.sz.ndspaef.effect;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * 产品定义的基础类，首先要确定输入输出的数量，客户可以根据目前的类型来进行选择布线
 */

public class tNDspProductDefines extends Structure {
    /**
     * JNA treats String fields as native char* pointers rather than inline arrays, and allocates
     * the text when it writes the struct.
     */
    public String name;                     //名称
    public String flow;                     //音频处理流程
    public int eq_segments;                //每个通道eq段数
    public int analog_input_num;         //模拟输入个数
    public int analog_output_num;        //模拟输出个数
    public int have_coaxial;              //同轴数字输入
    public int have_optical;               //光纤数字输入
    public int have_usb;                   //USB输入
    public int have_aux;                  //辅助立体声输入
    public int have_bt;                    //蓝牙输入
    public int have_DSD;                 //DSD输入
    public int support_bridge;            //桥接和并联支持
    public String default_param;                    //默认参数文件
    public Pointer default_speaker_type;               //默认扬声器布局
    public Pointer default_speaker_idx;                //默认扬声器布线

    /**
     * Names must match the public fields exactly and follow the native member order; a missing or
     * misspelled name makes JNA throw when it computes the layout.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "name",
                "flow",
                "eq_segments",
                "analog_input_num",
                "analog_output_num",
                "have_coaxial",
                "have_optical",
                "have_usb",
                "have_aux",
                "have_bt",
                "have_DSD",
                "support_bridge",
                "default_param",
                "default_speaker_type",
                "default_speaker_idx");
    }
}
