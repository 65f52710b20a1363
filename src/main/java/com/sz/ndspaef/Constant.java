/*
 * Holds the app's fixed values: frequency-axis tick values with matching labels for a 20 Hz to 20
 * kHz or 40 kHz display, a unit factor, a delay-range table, two display switches, and the command
 * codes and UUID strings used in the BLE message protocol. None of it is mutable; other code reads
 * these static finals directly, and each label array lines up index by index with its value array.
 */
package com.sz.ndspaef;

public class Constant {


    /**
     * Returns a fixed 20000 whether or not FREQ_MAX_40k is set.
     */
    public static float MaxFreq()// 最大显示20K
    {

        return 20000;

    }

    /**
     * Parallel to xValue_20k: both have 28 entries, and an empty string hides that tick's text, so
     * index 3 shows "50Hz" for 50f while indexes 1 and 2 (30f, 40f) stay blank.
     */
    public static final String[] xLabel_20k = {  "20Hz",
            "", "", "50Hz","", "", "", "", "100Hz",
            "200Hz", "", "", "500Hz",
            "", "", "", "", "1KHz",
            "2KHz", "", "", "5KHz",
            "", "", "", "", "10KHz",
            "20KHz"};

    public static final String[] xLabel_40k = {"20Hz",
            "", "", "50Hz","", "", "", "", "100Hz",
            "200Hz", "", "", "500Hz",
            "", "", "", "", "1KHz",
            "2KHz", "", "", "5KHz",
            "", "", "", "", "10KHz",
            "20KHz", "", "40KHz"};


    /**
     * Ticks step through each decade in 1 to 9 multiples, so on a log axis they space like a
     * printed log grid.
     */
    public static final float[] xValue_20k = {20f,
            30f, 40f, 50f, 60f, 70f, 80f, 90f, 100f,
            200f, 300f, 400f, 500f,
            600f, 700f, 800f, 900f, 1000f,
            2000f, 3000f, 4000f, 5000f,
            6000f, 7000f, 8000f, 9000f, 10000f,
            20000f};

    /**
     * Same as xValue_20k plus 30000f and 40000f, giving 30 entries to match the 30 labels of
     * xLabel_40k.
     */
    public static final float[] xValue_40k = {20f,// 指数型排列频率数组
            30f, 40f, 50f, 60f, 70f, 80f, 90f, 100f,
            200f, 300f, 400f, 500f,
            600f, 700f, 800f, 900f, 1000f,
            2000f, 3000f, 4000f, 5000f,
            6000f, 7000f, 8000f, 9000f, 10000f,
            20000f, 30000f, 40000f};




    /**
     * Multiply a length in cm by this to get inches, e.g. 10 cm times 0.3937 gives about 3.94 in.
     */
    public static final float INCH_CM = 0.39370078008f;// 换算系数，cm转inch，

    public static final int LINE_NUM = 33;
    // 一般用在定义常量中，值为8位二进制，范围为-128～127。定义格式为：[public] static final byte b = 7;
    // b 的值为不可改变的常量。byte数据类型是8位、有符号的，以二进制补码表示的整数；
    // byte 类型用在大型数组中节约空间，主要代替整数，因为 byte变量占用的空间只有int类型的四分之一；

    public static final float SONIC_SPEED = 34.6f; // 声速

    /**
     * For each paired command here, the reply code is the request code with the top bit set, e.g.
     * BLE_SET_VOLUME 0x05 is answered by 0x85.
     */
    public static final byte BLE_AUTH = 0x02;// 用于发起安全认证
    public static final byte BLE_AUTH_GET_RANDOM = 0x01;// 获取设备端的随机数（含AuthId和随机数）
    /**
     * Codes of 0x80 and above overflow a signed byte, so they need the (byte) cast and read back
     * negative, e.g. (byte) 0x81 is -127.
     */
    public static final byte BLE_AUTH_GET_RANDOM_BACK = (byte) 0x81;// 获取设备端的随机数回复（当前端收到随机数后，发起校验）
    public static final byte BLE_AUTH_RESULT = (byte) 0x82;// 校验结果（当前端收到随机数后，发起校验）
    public static final byte BLE_PLAY_STATE = (byte) 0x83;// 播放状态

    /**
     * The two header bytes open a protocol frame, 0x55 first, then 0xAA.
     */
    public static final byte BLE_PROTOCOL_HEAD_1 = 0x55;// 协议头1
    public static final byte BLE_PROTOCOL_HEAD_2 = (byte) 0xAA;// 协议头2

    public static final byte BLE_PROTOCOL_RETURN_SUCCESS = (byte) 0x01;// 结果成功

    public static final byte BLE_SET_VOLUME_BACK = (byte) 0x85;// 设置音量，单位db
    public static final byte BLE_SET_VOLUME = 0x05;// 设置音量，单位db

    public static final byte BLE_CHANGE_INPUT_SOURCE_BACK = (byte) 0x84;// 改变输入通道
    public static final byte BLE_CHANGE_INPUT_SOURCE = 0x04;// 改变输入通道

    public static final byte BLE_PLAY_CONTROL = 0x03;// 播放控制(bluetooth模式(上一首，下一首 暂停 播放；USB模式(上一首，下一首 暂停 播放))

    public static final byte BLE_GET_SONG_TRACK_BACK = (byte) 0x86;// 获取歌曲信息
    public static final byte BLE_GET_SONG_TRACK = 0x06;// 获取歌曲信息

    public static final byte BLE_PLAY_SONG_BACK = (byte) 0x87;//点播
    public static final byte BLE_PLAY_SONG = 0x07;//点播

    public static final byte BLE_GET_COUNT_BACK = (byte) 0x88;//获取歌曲数量
    public static final byte BLE_GET_COUNT = 0x08;//获取歌曲数量


    public static final byte BLE_GET_USB_STATE_BACK = (byte) 0x89;//获取usb状态
    public static final byte BLE_GET_USB_STATE = 0x09 ;//获取usb状态


    public static final byte BLE_GET_BT_STATE_BACK = (byte) 0x8A;//获取蓝牙状态
    public static final byte BLE_GET_BT_STATE = 0x0A ;//获取蓝牙状态

    public static final byte BLE_GET_BT_LIST_MD5_BACK = (byte) 0x8C ;//获取蓝牙列表MD5
    public static final byte BLE_GET_BT_LIST_MD5 = 0x0C ;//获取蓝牙列表MD5


    /**
     * These strings are parsed as UUIDs to find the GATT service and characteristics, so they must
     * keep this exact 8-4-4-4-12 hex form.
     */
    public static final String DEVICE_SERVICE_UUID = "000000fe-0000-1000-8000-00805f9b34fb";//用于通信
    public static final String DEVICE_SERVICE_UUID1 = "000000ff-0000-1000-8000-00805f9b34fb";//用于升级
    public static final String DEVICE_CHARACTERISTIC_UUID_AUTH = "0000fe01-0000-1000-8000-00805f9b34fb";//获取随机数

    public static final String DEVICE_CHARACTERISTIC_UUID_CODE = "0000ff01-0000-1000-8000-00805f9b34fb";//用于升级


    // 延迟量程数组
    public static final float[] delayTimeArray = {0.1f, 0.2f, 0.3f, 0.4f, 0.5f, // 设置延时测试数组
            1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f, 5.5f, 6.0f,
            6.5f, 7.0f, 7.5f, 8.0f, 8.5f, 9.0f, 9.5f, 10.0f};

    /**
     * Compile-time constants, so branches on them are resolved when the code is built, not at run
     * time.
     */
    public static final boolean ifShowLocalEffect = false; // 是否显示音效开关，false表示不显示，true表示显示

    public static final boolean FREQ_MAX_40k = false; // 是否要显示40k频段，false表示不显示，true表示显示

}
