/*
 * Carries one message between parts of the app: an int type matched against the MsgType codes, and
 * an optional JSONObject payload. A single event class serves every kind of message, because
 * getType() tells the kinds apart and getData() holds the details.
 */
package com.sz.ndspaef.bean;

import com.alibaba.fastjson.JSONObject;

public class MsgEvent {
    private int type;

    /**
     * The no-argument form leaves type at 0, which matches no MsgType code, and data null.
     */
    public MsgEvent() {
    }

    /**
     * Data stays null for events that carry only a type.
     */
    public MsgEvent(int type) {
        this.type = type;
    }

    public MsgEvent(int type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Every code here is distinct: 21 to 25, plus values from 1001 upward. A single int is
     * therefore enough to identify the kind of message.
     */
    public interface MsgType {
        int BFQ_ITEM_CHANGE_TYPE = 1003;
        int EQ_RESET = 1009;
        int BFQ_ITEM_CHANGE_VALUE = 1004;
        int CHART_CHANGE_VALUE = 1005;
        int GENERAL_CHANGE_VALUE = 1006;
        int OUT_CHANGE_VALUE = 1007;
        int OUT_SELECT_ROUTER = 1008;
        int EQ_INPUT_TYPE_CHANGE = 1011;
        int EQ_PSG_MODE_CHANGE = 1010;
        int EQ_TYPE_CHANGE = 1001;
        int EQ_ENABLE_CHANGE = 1002;
        int BFQ_ITEM_CHANGE_ENABLE = 1023;
        int BLE_DISCONNECTED_ACTIVE = 1026;
        int BLE_CONNECTED = 21;
        int BLE_DISCONNECTED = 22;
        int BLE_CONNECTING = 23;
        int BLE_CONNECT_FAIL = 24;
        int BLE_BATTERY = 25;
        int BLE_MUSIC_PREVIOUS = 1032;
        int BLE_MUSIC_NEXT = 1031;
        int BLE_MUSIC_COMPLETE = 1030;
        int NDSP_REPORT_SWC = 1029;
        int NDSP_AUTH_FAIL = 1019;
        int NDSP_AUTH_SUCCESS = 1018;
        int NDSP_BLE_CONTROL = 1016;
        int NDSP_DEV_LINK_SUCCESS = 1013;
        int NDSP_DEV_SYS_SET_FACTORY = 1015;
        int NDSP_CURRENT_PRESET_CHANGE = 1014;
        int MUSIC_STATE_NOTIFY = 1017;
        int LOCAL_MUSIC_NOTIFY = 1025;
        int REFRESH_UI = 1027;
        int REFRESH_SOURCE_MIX_INPUT = 1024;
        int NDSP_TRANSPARENT_TRANSMISSION = 1012;
        int BLE_MUSIC_PLAY = 1020;
        int BLE_MUSIC_STATE = 1021;
        int BLE_MUSIC_CONTROL = 1022;
        int UDP_GROUP_CLIENT = 1033;
        int TCP_CONNECT_SUCCESS = 1034;
        int TCP_DIS_CONNECT = 1035;
        int REFRESH_MAIN_VOL = 1036;
        int REFRESH_UDISK_STATE = 1037;
    }

    /**
     * Null unless it is passed to the two-argument constructor or set later.
     */
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
