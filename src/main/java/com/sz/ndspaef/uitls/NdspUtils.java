/*
 * Connects the app to a DSP device in two ways: a BLE byte protocol and a native library reached
 * through JNA. Incoming BLE frames go to handlerResult, which checks the header, switches on the
 * command byte at index 5, posts the decoded fields as EventBus messages and re-parses any frame
 * stuck to the end of the buffer. Outgoing commands are posted as NDSP_BLE_CONTROL events, and
 * packageCode builds framed bytes with a CRC. Most native setters only store the newest value
 * under the object's lock and start a shared 300 ms Timer, whose task later pushes the pending
 * values to the library, so fast UI changes collapse into one call per setting per tick. The type,
 * version and EQ getters run on a thread pool and answer on the main looper, while
 * ndsp_dev_sys_get_input_source blocks its caller; a single instance is made by init and read back
 * with getInstance.
 */
package com.sz.ndspaef.uitls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.bean.BqfItem;
import com.sz.ndspaef.bean.ChannelItem;
import com.sz.ndspaef.bean.InputVolume;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class NdspUtils {
    private Context context;
    /**
     * Pending integer settings for the timer task, keyed by name. Pairs such as voldB and mute, or
     * the five matrix values, are written in the same call so the task finds them together. The
     * task swaps in a fresh map on each tick.
     */
    private Map<String, Integer> map;
    /**
     * Pending float tone volumes under vol_1, vol_2 and vol_3, swapped out on each tick the same
     * way as map.
     */
    private Map<String, Float> map_f;
    /**
     * Pending EQ bands keyed by ch * 33 + ID. It is a ConcurrentHashMap because setters put into
     * it while the timer thread removes from it, and unlike map it is not swapped out on each
     * tick.
     */
    private Map<Integer, BqfItem> bqfItemMap;
    private Map<String, Integer> bqfIdMap;
    /**
     * Cached pool used by the async getters and by ndsp_audio_output_eq_set_bqf_immediately.
     */
    private final ThreadPoolUtils mThreadPoolUtils;

    /**
     * Bound to the main looper, so getter callbacks and the delayed BLE resends in handlerResult
     * run on the UI thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by init. getInstance returns null until then, and the resend lambda in handlerResult
     * reads it through getInstance.
     */
    public static NdspUtils instance;
    private InputVolume mInputVolume_usb;
    private InputVolume mInputVolume_bt;
    private InputVolume mInputVolume_opt;

    /**
     * The four random bytes from the latest auth(). The -127 challenge reply copies them into the
     * signed buffer, so auth must run before that reply is handled.
     */
    private byte[] mBytes;

    public NdspUtils(Context context) {
        this.context = context;
        manager = DataManager.getInstance(context);
        map = new HashMap<>();
        map_f = new HashMap<>();
        bqfItemMap = new ConcurrentHashMap<>();
        bqfIdMap = new HashMap<>();
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
    }

    /**
     * Creates the instance on the first call only. Later calls return that first instance and
     * ignore their context.
     */
    public static NdspUtils init(Context context) {
        if (instance == null) {
            instance = new NdspUtils(context);
        }
        return instance;
    }

    public static NdspUtils getInstance() {
        return instance;
    }

    private ChannelItem mChannelItem_gain_copy;
    private ChannelItem mChannelItem_phase;
    private ChannelItem mChannelItem_delay;

    private BqfItem mBqfItem_l;

    private BqfItem mBqfItem_l_copy;
    private BqfItem mBqfItem_h;
    private BqfItem mBqfItem_h_copy;
    private BqfItem mBqfItem_copy;
    private BqfItem mBqfItem;
    private ChannelItem mChannelItem_gain;

    /**
     * Created lazily by startBqfTimer_h and shared by every deferred setter.
     */
    private Timer mTimer;

    private DataManager manager;

    /**
     * Shared by the current-song and BT-list-MD5 resends. 0 means the next failure resends once
     * after a second. 1 means the next failure gives up and sets it back to 0.
     */
    private int retryCount;

    /**
     * Parses one incoming frame laid out as packageCode builds it: two head bytes, a spare byte, a
     * little-endian length that counts the command byte plus payload, the command at index 5, the
     * payload from index 6, then one CRC byte. Seven bytes is the smallest frame, one with an
     * empty payload, so shorter input and wrong heads are dropped without an event.
     */
    public void handlerResult(byte[] data) {
        if (data.length < 7) {
            return;
        }
        if (data[0] != Constant.BLE_PROTOCOL_HEAD_1 || data[1] != Constant.BLE_PROTOCOL_HEAD_2) {
            return;
        }

        // One MUSIC_STATE_NOTIFY event serves every music case, and each case fills data1 with its
        // own keys before posting.
        MsgEvent msgEvent = new MsgEvent(MsgType.MUSIC_STATE_NOTIFY);
        JSONObject data1 = new JSONObject();
        switch (data[5]) {
            // Auth challenge: signs our four random bytes, then the four challenge bytes at 6..9,
            // then the salt, and sends the signature back as command 2.
            case -127: // auth challenge back
                if (data.length < 11) {
                    return;
                }
                // The buffer is 8 + 8 = 16 bytes. mBytes fills 0..3, the challenge fills 4..7 and
                // the salt fills 8..15, so this order of copies is what the device must match.
                byte[] b = new byte[mBytes_default.length + 8];
                System.arraycopy(mBytes, 0, b, 0, mBytes.length);
                b[4] = data[6];
                b[5] = data[7];
                b[6] = data[8];
                b[7] = data[9];
                System.arraycopy(mBytes_default, 0, b, 8, mBytes_default.length);
                LLog.e("auth data", HexUtil.encodeHexStr(b));
                ndsp_control_ble((byte) 2, MD5Util.createSign(b));
                break;
            case -126: // auth result back
                // A result byte of exactly 1 posts NDSP_AUTH_SUCCESS, and any other value posts
                // NDSP_AUTH_FAIL.
                byte autn = data[6];
                if (autn == 0x01) {//验证成功
                    LLog.e("Auth result", "success");
                    MsgEvent msg = new MsgEvent();
                    msg.setType(MsgType.NDSP_AUTH_SUCCESS);
                    EventBus.getDefault().post(msg);
                } else {
                    MsgEvent msg = new MsgEvent();
                    msg.setType(MsgType.NDSP_AUTH_FAIL);
                    EventBus.getDefault().post(msg);
                }
                break;
            case Constant.BLE_PLAY_STATE: // play state back
                // Play state uses payload bytes 6, 7 and 8. This frame's CRC sits at 9, so a
                // stuck-on frame can start at 10.
                if (data.length < 9) {
                    return;
                }
                int playState = data[6];
                int loopState = data[7];
                int randomState = data[8];
                data1.put("playState", playState);
                data1.put("loopState", loopState);
                data1.put("randomState", randomState);
                msgEvent.setData(data1);
                EventBus.getDefault().post(msgEvent);
                //数据粘包处理
                if (data.length > 10) {
                    LLog.e("粘包 other");
                    // Re-parses only when the next byte looks like a frame head. The tail goes
                    // through a recursive call, so several stuck frames are peeled off one per
                    // level.
                    if (data[10] == Constant.BLE_PROTOCOL_HEAD_1) {
                        byte[] b1 = new byte[data.length - 10];
                        System.arraycopy(data, 10, b1, 0, data.length - 10);
                        handlerResult(b1);
                    }
                }
                break;
            case Constant.BLE_CHANGE_INPUT_SOURCE_BACK: // input source back
                // Read as a signed byte, so a value above 127 arrives negative, for example 0xC8
                // as -56. The volume, usb and bt state cases read their byte the same way.
                int inputSource = data[6];
                data1.put("inputSource", inputSource);
                msgEvent.setData(data1);
                EventBus.getDefault().post(msgEvent);
                break;
            case Constant.BLE_SET_VOLUME_BACK: // main volume back
                int volume = data[6];
                data1.put("volume", volume);
                msgEvent.setData(data1);
                EventBus.getDefault().post(msgEvent);
                break;
            case Constant.BLE_GET_SONG_TRACK_BACK: // song name back
                if (data.length > 7) {
                    // dataLen counts the command byte, so the GBK name is dataLen - 1 bytes from
                    // index 6. The check drops a frame whose length field points past the buffer,
                    // and a zero length.
                    int dataLen = bytesToInt(data[3], data[4]);
                    if (dataLen < 1 || dataLen - 1 > data.length - 6) {
                        break;
                    }
                    byte[] song = new byte[dataLen - 1];
                    System.arraycopy(data, 6, song, 0, dataLen - 1);
                    try {
                        data1.put("song", new String(song, "GBK"));
                        msgEvent.setData(data1);
                        EventBus.getDefault().post(msgEvent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //数据粘包处理
                    int next = dataLen + 6;
                    if (data.length > next) {
                        LLog.e("粘包 other " + data[next]);
                        if (data[next] == Constant.BLE_PROTOCOL_HEAD_1) {
                            byte[] b2 = new byte[data.length - next];
                            System.arraycopy(data, next, b2, 0, data.length - next);
                            handlerResult(b2);
                        }
                    }
                }
                break;
            case Constant.BLE_PLAY_SONG_BACK: // current song back
                LLog.e("BLE_PLAY_SONG_BACK", HexUtil.encodeHexStr(data));
                // A frame longer than 13 bytes is decoded as a name. A shorter frame that is still
                // at least 7 bytes is treated as a failed read and resent.
                if (data.length > 13) {
                    int len = bytesToInt(data[3], data[4]) - 1;
                    if (len < 0 || len > data.length - 6) {
                        break;
                    }
                    byte[] value = new byte[len];
                    System.arraycopy(data, 6, value, 0, len);
                    // retryCount is zeroed before decoding, so a decoding exception in the try
                    // below takes the resend branch.
                    retryCount = 0;
                    try {
                        String str = new String(value, "GBK");
                        data1.put("currentSong", str);
                        msgEvent.setData(data1);
                        EventBus.getDefault().post(msgEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (retryCount <= 0) {
                            retryCount++;
                            LLog.e("BLE_PLAY_SONG_BACK", "" + retryCount);
                            sHandler.postDelayed(() -> {
                                NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_SONG, new byte[]{0x00, 0x00});
                            }, 1000);
                        } else {
                            retryCount = 0;
                        }
                    }
                } else if (data.length >= 7) {
                    // The first failure schedules one resend of BLE_PLAY_SONG with two zero bytes
                    // after 1000 ms. A second failure in a row only resets the counter, which
                    // stops the loop.
                    if (retryCount <= 0) {
                        retryCount++;
                        LLog.e("BLE_PLAY_SONG_BACK", "" + retryCount);
                        sHandler.postDelayed(() -> {
                            NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_SONG, new byte[]{0x00, 0x00});
                        }, 1000);
                    } else {
                        retryCount = 0;
                    }
                }
                break;
            case Constant.BLE_GET_COUNT_BACK: // song count back
                if (data.length > 7) {
                    // The count is little-endian in bytes 6 and 7. For example, 0x34 then 0x01
                    // gives 308.
                    int total = bytesToInt(data[6], data[7]);
                    data1.put("total", total);
                    msgEvent.setData(data1);
                    EventBus.getDefault().post(msgEvent);
                }
                break;
            case Constant.BLE_GET_USB_STATE_BACK: // usb state back
                int usbState = data[6];
                data1.put("usbState", usbState);
                msgEvent.setData(data1);
                EventBus.getDefault().post(msgEvent);
                break;

            case Constant.BLE_GET_BT_STATE_BACK: // bt state back
                int btState = data[6];
                data1.put("btState", btState);
                msgEvent.setData(data1);
                EventBus.getDefault().post(msgEvent);
                break;

            case Constant.BLE_GET_BT_LIST_MD5_BACK: // bt list md5 back
                // A full reply holds 6 header bytes, a 2-byte count and a 16-byte digest, so it is
                // at least 24 bytes. Anything shorter posts nothing and follows the same
                // one-resend rule as the current-song case.
                if (data.length < 24) {

                    if (retryCount <= 0) {
                        retryCount++;
                        LLog.e("BLE_GET_BT_LIST_MD5_BACK", "" + retryCount);
                        sHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ndsp_control_ble(Constant.BLE_GET_BT_LIST_MD5, new byte[0]);
                            }
                        }, 1000);
                    } else {
                        retryCount = 0;
                    }
                    return;
                }
                // A good reply clears the counter, so a later failure again gets its one resend.
                retryCount = 0;
                int totalsong = bytesToInt(data[6], data[7]);
                byte[] md5 = new byte[16];
                System.arraycopy(data, 8, md5, 0, 16);
                // The 16 digest bytes are posted as a hex string under md5, next to the song
                // total.
                String md5String = HexUtil.encodeHexStr(md5);
                data1.put("total", totalsong);
                data1.put("md5", md5String);
                msgEvent.setData(data1);
                EventBus.getDefault().post(msgEvent);
                break;
        }
    }

    /**
     * @param cmd  命令
     * @param data 数据内容
     */
    public void ndsp_control_ble(byte cmd, byte[] data) {
        // Sends nothing itself. It posts an NDSP_BLE_CONTROL event carrying the raw command and
        // payload for EventBus subscribers to act on. Framing is left to them, and packageCode is
        // there to build it.
        MsgEvent msgEvent = new MsgEvent(MsgType.NDSP_BLE_CONTROL);
        JSONObject data1 = new JSONObject();
        data1.put("data", data);
        data1.put("cmd", cmd);
        msgEvent.setData(data1);
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * Runs on the caller's thread and blocks on each native call. Reads the input source type. For
     * type 3 it asks the library for the main channel counts; for any other type it uses 2 in and
     * 10 out. It saves both counts, plus the type, through DataManager.
     */
    public void ndsp_dev_sys_get_input_source(final CallBack<String> back) {
        // Native.getNativeSize(Integer.class) is the size of a C int, so each Memory below holds
        // one int that the library writes into.
        int size = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size);
        int ret = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_input_source(pointer);
        StringUtil.handlerJNA("ndsp_dev_sys_get_input_source", ret);
        int type = pointer.getInt(0);

        int ins = 2;
        int outs = 10;
        if (type == 3) {
            Pointer pin = new Memory(size);
            Pointer pout = new Memory(size);
            int retval = JNAEffectRespCurv.INSTANCE.ndsp_get_product_mainChannels(pin, pout);
            StringUtil.handlerJNA("ndsp_get_product_mainChannels", retval);
            ins = pin.getInt(0);
            outs = pout.getInt(0);
            LLog.e("ndsp_get_product_mainChannels", ins + "  " + outs);
            manager.saveIntData("inChs", ins);
            manager.saveIntData("outChs", outs);
        } else {
            manager.saveIntData("inChs", 2);
            manager.saveIntData("outChs", 10);
        }

        manager.saveIntData("input_source", type);

        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        // Asks for the speaker index and type of each output and collects them into two
        // comma-separated lists. With outs 3 it appends values for i = 0, 1 and 2, with no comma
        // after the last, and the lists are saved under speakType and speakIndex.
        for (int i = 0; i < outs; i++) {
            Pointer pointer1 = new Memory(size);
            Pointer pointer2 = new Memory(size);
            JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get(i, pointer1, pointer2);
            int index = pointer1.getInt(0);//扬声器号
            int speakType = pointer2.getInt(0);//扬声器类型

            sb1.append(speakType);
            sb2.append(index);
            if (i < outs - 1) {
                sb1.append(",");
                sb2.append(",");
            }
        }
        manager.saveStringData("speakType", sb1.toString());
        manager.saveStringData("speakIndex", sb2.toString());


        // The callback gets three strings in this order: type, input count, output count.
        if (back != null) {
            back.callBack(type + "", ins + "", outs + "");
        }
    }

    // Shared auth salt appended to the challenge before signing
    private byte[] mBytes_default = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Starts the handshake. It makes four bytes, each 0 to 99, sends them as command 1 and keeps
     * them in mBytes for the challenge reply.
     */
    public void auth() {
        mBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            mBytes[i] = (byte) new Random().nextInt(100);
        }
        ndsp_control_ble((byte) 1, mBytes);

    }

    /**
     * Frames a command: head bytes, a zero byte, a little-endian length of payload plus command,
     * the command, the payload, and a CRC-8 over command plus payload. For cmd 0x10 and payload
     * {0x01, 0x02}, len is 9, bytes 3 and 4 are 3 and 0, and the CRC is byte 8.
     */
    public byte[] packageCode(byte cmd, byte[] data) {
        int len = data.length + 2 + 1 + 2 + 1 + 1;
        byte[] b = new byte[len];
        int i = 0;
        b[i++] = Constant.BLE_PROTOCOL_HEAD_1;
        b[i++] = Constant.BLE_PROTOCOL_HEAD_2;
        b[i++] = 0x00;
        int value = data.length + 1;//data.length + cmd.length
        b[i++] = (byte) (value & 0xff);
        b[i++] = (byte) (value >> 8 & 0xff);
        b[i++] = cmd;//cmd

        for (int j = 0; j < data.length; j++) {
            b[i++] = data[j];
        }
        byte[] da = new byte[1 + data.length];
        da[0] = cmd;
        System.arraycopy(data, 0, da, 1, data.length);
        byte crc = CrcUtils.calcCrc8(da);
        b[i++] = crc;
        return b;
    }

    /**
     * Reads the device type into a 64-byte buffer on the pool. String.trim on the main thread
     * strips the trailing NUL bytes because they fall below space. The callback runs whatever the
     * native result was.
     */
    public void ndsp_dev_get_type(final CallBack<String> back) {
        mThreadPoolUtils.execute(() -> {
            byte[] a = new byte[64];
            int result_i = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_type(a);
            StringUtil.handlerJNA("ndsp_dev_get_type", result_i);
            sHandler.post(() -> {
                back.callBack(new String(a).trim());
            });
        });
    }

    /**
     * Posts only when the native call returns 0, so on failure the callback never runs. The text
     * is cut after the last non-zero byte: a buffer holding "1.2" then zeros gives len 2, and
     * three bytes are decoded.
     */
    public void ndsp_dev_get_version(final CallBack<String> back) {
        mThreadPoolUtils.execute(() -> {
            byte[] a = new byte[256];
            int result_i = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_mcu_version(a);
            StringUtil.handlerJNA("ndsp_dev_get_mcu_version", result_i);
            if (result_i == 0) {
                sHandler.post(() -> {
                    int len = 0;
                    for (int i = a.length - 1; i >= 0; i--) {
                        if (a[i] != 0) {
                            len = i;
                            break;
                        }
                    }
                    byte[] b = new byte[len + 1];
                    System.arraycopy(a, 0, b, 0, len + 1);
                    back.callBack(new String(b));
                });

            }
        });
    }

    /**
     * Gets the EQ enable flag of output idx on the pool and delivers it on the main thread. The
     * lambda holds the Memory until it reads it.
     */
    public void ndsp_audio_output_eq_get_enable(final int idx, final CallBack<Integer> back) {
        mThreadPoolUtils.execute(() -> {
            int size = Native.getNativeSize(Integer.class);
            Pointer pointer = new Memory(size);
            int result_i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_enable(idx, pointer);
            StringUtil.handlerJNA("ndsp_audio_output_eq_get_enable", result_i);
            sHandler.post(() -> {
                back.callBack(pointer.getInt(0));
            });
        });
    }

    /**
     * Same pattern as the enable getter, but for the EQ type of output idx.
     */
    public void ndsp_audio_output_eq_get_type(final int idx, final CallBack<Integer> back) {
        mThreadPoolUtils.execute(() -> {
            int size = Native.getNativeSize(Integer.class);
            Pointer pointer = new Memory(size);
            int result_i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_type(idx, pointer);
            StringUtil.handlerJNA("ndsp_audio_output_eq_get_type", result_i);
            sHandler.post(() -> {
                back.callBack(pointer.getInt(0));
            });
        });
    }


    /**
     * Starts the shared Timer once. The first run comes 300 ms after the first deferred setter,
     * then every 300 ms. Later calls see mTimer set and do nothing.
     */
    private void startBqfTimer_h() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(timerTask, 300, 300);
        }
    }

    /**
     * 低通滤波
     */
    public synchronized void ndsp_audio_output_lpf_set(BqfItem mBqfItem) {
        // Only the newest pending low-pass survives. A second call before the next tick replaces
        // the first, even for another channel.
        mBqfItem_l = mBqfItem;
        startBqfTimer_h();
    }

    public void ndsp_audio_output_lpf_set_copy(BqfItem mBqfItem) {
    }

    /**
     * The five matrix values are stored together under the lock. The task sends them in one
     * ndsp_set_matrix call.
     */
    public synchronized void ndsp_set_matrix(int inType, int inID, int outID, int enable, int gain) {
        map.put("inType_mix", inType);
        map.put("inID_mix", inID);
        map.put("outID_mix", outID);
        map.put("enable_mix", enable);
        map.put("gain_mix", gain);
        startBqfTimer_h();
    }

    /**
     * 均衡器
     */
    public void ndsp_audio_output_eq_set_bqf(BqfItem bqfItem) {
        // The key ch * 33 + ID keeps one pending entry per band while ID stays in 0..32. For
        // example, ch 2 and ID 5 give 71, and a newer item for that band replaces the older one.
        bqfItemMap.put(bqfItem.getCh() * 33 + bqfItem.getID(), bqfItem);
        startBqfTimer_h();

    }

    public void ndsp_audio_output_eq_set_bqf_copy(BqfItem bqfItem) {
    }

    /**
     * Skips the timer and sends the band on the pool at once. It leaves any pending entry for the
     * same band in bqfItemMap, which the next tick still sends.
     */
    public void ndsp_audio_output_eq_set_bqf_immediately(BqfItem bqfItem) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int ch = bqfItem.getCh();
                int ID = bqfItem.getID();
                int enable = bqfItem.getEnable();
                int type = bqfItem.getType();
                float freq = bqfItem.getFreq();
                float Q = bqfItem.getQ();
                float gain = bqfItem.getGain();
                StringUtil.handlerJNA("ndsp_audio_output_eq_set_bqf_immediately",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_bqf(ch, ID, enable, type, freq, Q, gain));
            }
        });
    }


    /**
     * There is one slot, so only the latest gain is sent per tick. Calls for two channels within
     * 300 ms send only the second; delay, phase and high-pass behave the same way.
     */
    public synchronized void ndsp_audio_output_gain_set(ChannelItem channelItem) {
        mChannelItem_gain = channelItem;
        startBqfTimer_h();

    }

    public void ndsp_audio_output_gain_set_copy(ChannelItem channelItem) {
    }

    /**
     * 高通滤波
     */
    public synchronized void ndsp_audio_output_hpf_set(BqfItem bqfItem) {
        LLog.e("hpf_set", JSONObject.toJSONString(bqfItem));
        mBqfItem_h = bqfItem;
        startBqfTimer_h();
    }


    public void ndsp_audio_output_hpf_set_copy(BqfItem bqfItem) {
    }

    /**
     * 延迟
     */
    public synchronized void ndsp_audio_output_delay_set(ChannelItem channelItem) {
        mChannelItem_delay = channelItem;
        startBqfTimer_h();
    }


    /**
     * Each input source has its own slot, so usb, bt and opt changes in one tick are all sent.
     */
    public synchronized void ndsp_dev_sys_set_inupt_volume_usb(InputVolume mInputVolume) {
        mInputVolume_usb = mInputVolume;
        startBqfTimer_h();
    }

    public synchronized void ndsp_dev_sys_set_inupt_volume_bt(InputVolume mInputVolume) {
        mInputVolume_bt = mInputVolume;
        startBqfTimer_h();
    }

    public synchronized void ndsp_dev_sys_set_inupt_volume_opt(InputVolume mInputVolume) {
        mInputVolume_opt = mInputVolume;
        startBqfTimer_h();
    }

    public synchronized void ndsp_dev_sys_set_mainSource_attenuation(int attenuation) {
        map.put("attenuation", attenuation);
        startBqfTimer_h();
    }


    public synchronized void ndsp_dev_sys_set_noisegate(int noisegate) {
        map.put("noisegate", noisegate);
        startBqfTimer_h();
    }

    /**
     * voldB and mute are stored as a pair, and the task passes both to
     * ndsp_dev_sys_set_main_volume_linear.
     */
    public synchronized void ndsp_dev_sys_set_main_volume(int voldB, int mute) {
        map.put("voldB", voldB);
        map.put("mute", mute);
        startBqfTimer_h();
    }

    /**
     * Same as main volume, but under the _low keys, and sent to the subwoofer call.
     */
    public synchronized void ndsp_dev_sys_set_low_volume(int voldB, int mute) {
        map.put("voldB_low", voldB);
        map.put("mute_low", mute);
        startBqfTimer_h();
    }

    /**
     * The tone 1, 2 and 3 setters feed tone indexes 0, 1 and 2 of ndsp_audio_tone_set.
     */
    public synchronized void ndsp_dev_set_tone1_volume(float volume) {
        map_f.put("vol_1", volume);
        startBqfTimer_h();
    }

    public synchronized void ndsp_dev_set_tone2_volume(float volume) {
        map_f.put("vol_2", volume);
        startBqfTimer_h();
    }

    public synchronized void ndsp_dev_set_tone3_volume(float volume) {
        map_f.put("vol_3", volume);
        startBqfTimer_h();
    }

    public synchronized void ndsp_dev_set_shutdown_time(int time_s) {
        map.put("shutdown_time", time_s);
        startBqfTimer_h();
    }

    public synchronized void ndsp_dev_set_startup_time(int time_s) {
        map.put("startup_time", time_s);
        startBqfTimer_h();
    }

    /**
     * Stored under powersave and enable. The task passes enable first and the time second.
     */
    public synchronized void ndsp_dev_set_powersave(int enable, int powerSaveTime) {
        map.put("powersave", powerSaveTime);
        map.put("enable", enable);
        startBqfTimer_h();
    }

    public synchronized void ndsp_dev_set_voice_enhancement(int processType) {
        map.put("voice_enhancement", processType);
        startBqfTimer_h();
    }

    public synchronized void ndsp_audio_output_phase_set(ChannelItem channelItem) {
        mChannelItem_phase = channelItem;
        startBqfTimer_h();
    }


    /**
     * Runs on the Timer's own thread every 300 ms and sends the pending settings to the library.
     * Each call's return value goes to StringUtil.handlerJNA under the call's name.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Takes what the setters left, under their lock, into locals of the same names, so a
            // value set while this run talks to the device waits for the next run and is not lost.
            Map<String, Integer> map;
            Map<String, Float> map_f;
            InputVolume mInputVolume_bt, mInputVolume_usb, mInputVolume_opt;
            ChannelItem mChannelItem_delay, mChannelItem_gain, mChannelItem_phase;
            BqfItem mBqfItem_l, mBqfItem_h;
            synchronized (NdspUtils.this) {
                map = NdspUtils.this.map;
                map_f = NdspUtils.this.map_f;
                // Fresh maps let setters keep writing while this run works from the old ones.
                NdspUtils.this.map = new HashMap<>();
                NdspUtils.this.map_f = new HashMap<>();
                mInputVolume_bt = NdspUtils.this.mInputVolume_bt;
                mInputVolume_usb = NdspUtils.this.mInputVolume_usb;
                mInputVolume_opt = NdspUtils.this.mInputVolume_opt;
                // Nulling the slots marks them as taken. A setter call after this point fills them
                // for the next run.
                NdspUtils.this.mInputVolume_bt = NdspUtils.this.mInputVolume_usb = NdspUtils.this.mInputVolume_opt = null;
                mChannelItem_delay = NdspUtils.this.mChannelItem_delay;
                mChannelItem_gain = NdspUtils.this.mChannelItem_gain;
                mChannelItem_phase = NdspUtils.this.mChannelItem_phase;
                NdspUtils.this.mChannelItem_delay = NdspUtils.this.mChannelItem_gain = NdspUtils.this.mChannelItem_phase = null;
                mBqfItem_l = NdspUtils.this.mBqfItem_l;
                mBqfItem_h = NdspUtils.this.mBqfItem_h;
                NdspUtils.this.mBqfItem_l = NdspUtils.this.mBqfItem_h = null;
            }

            // Only inType_mix is tested, because ndsp_set_matrix always writes the other four keys
            // alongside it.
            if (map.containsKey("inType_mix")) {
                Integer inType_mix = map.get("inType_mix");
                Integer inID_mix = map.get("inID_mix");
                Integer outID_mix = map.get("outID_mix");
                Integer enable_mix = map.get("enable_mix");
                Integer gain_mix = map.get("gain_mix");
                map.remove("inType_mix");
                map.remove("inID_mix");
                map.remove("outID_mix");
                map.remove("enable_mix");
                map.remove("gain_mix");
                StringUtil.handlerJNA("ndsp_set_matrix",
                        JNAEffectRespCurv.INSTANCE.ndsp_set_matrix(inType_mix, inID_mix, outID_mix, enable_mix, gain_mix));
            }

            if (map.containsKey("voldB")) {
                Integer voldB = map.get("voldB");
                Integer mute = map.get("mute");
                map.remove("voldB");
                map.remove("mute");
                StringUtil.handlerJNA("ndsp_dev_sys_set_main_volume_linear",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_main_volume_linear(voldB, mute));
            }

            if (map.containsKey("voldB_low")) {
                Integer voldB_low = map.get("voldB_low");
                Integer mute_low = map.get("mute_low");
                map.remove("voldB_low");
                map.remove("mute_low");
                StringUtil.handlerJNA("ndsp_dev_sys_set_subwoofer_volume_linear",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_subwoofer_volume_linear(voldB_low, mute_low));
            }

            if (map.containsKey("powersave")) {
                Integer powersave = map.get("powersave");
                Integer enable = map.get("enable");
                map.remove("powersave");
                map.remove("enable");
                StringUtil.handlerJNA("ndsp_dev_sys_set_powersave",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_powersave(enable, powersave));
            }

            if (map.containsKey("voice_enhancement")) {
                Integer voice = map.get("voice_enhancement");
                map.remove("voice_enhancement");
                StringUtil.handlerJNA("ndsp_voiceEnhance_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_voiceEnhance_set(voice));
            }

            // Each tone key maps to a fixed tone index: vol_1 to 0, vol_2 to 1, vol_3 to 2.
            if (map_f.containsKey("vol_1")) {
                Float vol_1 = map_f.get("vol_1");
                map_f.remove("vol_1");
                StringUtil.handlerJNA("ndsp_audio_tone_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(0, vol_1));
            }
            if (map_f.containsKey("vol_2")) {
                Float vol_2 = map_f.get("vol_2");
                map_f.remove("vol_2");
                StringUtil.handlerJNA("ndsp_audio_tone_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(1, vol_2));
            }
            if (map_f.containsKey("vol_3")) {
                Float vol_3 = map_f.get("vol_3");
                map_f.remove("vol_3");
                StringUtil.handlerJNA("ndsp_audio_tone_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(2, vol_3));
            }

            if (map.containsKey("shutdown_time")) {
                // Unboxed to int. The library gets a fixed first argument of 1 along with the
                // time, as does the startup delay below.
                int shutdown_time = map.get("shutdown_time");
                map.remove("shutdown_time");
                StringUtil.handlerJNA("ndsp_dev_sys_set_shutdown_delay",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_shutdown_delay(1,
                                shutdown_time));
            }

            if (map.containsKey("startup_time")) {
                int startup_time = map.get("startup_time");
                map.remove("startup_time");
                StringUtil.handlerJNA("ndsp_dev_sys_set_startup_delay",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_startup_delay(1,
                                startup_time));
            }

            if (map.containsKey("noisegate")) {
                Integer noisegate = map.get("noisegate");
                map.remove("noisegate");
                StringUtil.handlerJNA("ndsp_dev_sys_set_noisegate",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_noisegate(noisegate));
            }

            if (map.containsKey("attenuation")) {
                Integer attenuation = map.get("attenuation");
                map.remove("attenuation");
                StringUtil.handlerJNA("ndsp_dev_sys_set_mainSource_attenuation",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_mainSource_attenuation(attenuation));
            }

            // Input volumes go out in the order bt, usb, opt, each with the input type stored in
            // its item.
            if (mInputVolume_bt != null) {
                int type_bt = mInputVolume_bt.getInputType();
                int value_bt = mInputVolume_bt.getVolume();
                mInputVolume_bt = null;
                StringUtil.handlerJNA("ndsp_dev_sys_set_inupt_volume",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_inupt_volume(type_bt, value_bt));
            }

            if (mInputVolume_usb != null) {
                int type_usb = mInputVolume_usb.getInputType();
                int value_usb = mInputVolume_usb.getVolume();
                mInputVolume_usb = null;
                StringUtil.handlerJNA("ndsp_dev_sys_set_inupt_volume",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_inupt_volume(type_usb, value_usb));
            }

            if (mInputVolume_opt != null) {
                int type_opt = mInputVolume_opt.getInputType();
                int value_opt = mInputVolume_opt.getVolume();
                mInputVolume_opt = null;
                StringUtil.handlerJNA("ndsp_dev_sys_set_inupt_volume",
                        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_inupt_volume(type_opt, value_opt));
            }

            // delayTime is divided by 1000 before the call, so 500 is sent as 0.5.
            if (mChannelItem_delay != null) {
                LLog.e("mChannelItem_delay", JSONObject.toJSONString(mChannelItem_delay));
                int id = mChannelItem_delay.getChannelId();
                float delayTime = mChannelItem_delay.getDelayTime();
                mChannelItem_delay = null;
                StringUtil.handlerJNA("ndsp_audio_output_delay_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_delay_set(id, delayTime / 1000.0f));
            }

            //channelItem gain
            if (mChannelItem_gain != null) {
                LLog.e("mChannelItem_gain", JSONObject.toJSONString(mChannelItem_gain));
                int ch = mChannelItem_gain.getChannelId();
                int MuteEn = mChannelItem_gain.isIfPhase180() ? 1 : 0;
                int gain = mChannelItem_gain.getGain();
                int PhaseInv = mChannelItem_gain.isSpeakMuteEnable() ? 1 : 0;
                mChannelItem_gain = null;
                StringUtil.handlerJNA("ndsp_audio_output_gain_set_linear",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_set_linear(ch, MuteEn, gain, PhaseInv));
            }

            //channelItem phase
            if (mChannelItem_phase != null) {
                LLog.e("mChannelItem_phase", JSONObject.toJSONString(mChannelItem_phase));
                int ch = mChannelItem_phase.getChannelId();
                float phase = mChannelItem_phase.getPhase();
                mChannelItem_phase = null;
                StringUtil.handlerJNA("ndsp_audio_output_phase_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_set(ch, phase));
            }

            if (map_f.containsKey("output_phase")) {
                Float output_phase = map_f.get("output_phase");
                map_f.remove("output_phase");
                StringUtil.handlerJNA("ndsp_audio_output_phase_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_set(2, output_phase));
            }

            if (mChannelItem_gain_copy != null) {
                int ch = mChannelItem_gain_copy.getChannelId();
                int MuteEn = mChannelItem_gain_copy.isIfPhase180() ? 1 : 0;
                int gain = mChannelItem_gain_copy.getGain();
                int PhaseInv = mChannelItem_gain_copy.isSpeakMuteEnable() ? 1 : 0;
                mChannelItem_gain_copy = null;
                StringUtil.handlerJNA("ndsp_audio_output_gain_set_linear",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_set_linear(ch, MuteEn, gain, PhaseInv));
            }

            //lp
            if (mBqfItem_l != null) {
                int ch = mBqfItem_l.getCh();
                int enable = mBqfItem_l.getEnable();
                int function = mBqfItem_l.getFunction();
                float freq = mBqfItem_l.getFreq();
                int slope = mBqfItem_l.getSlope();
                mBqfItem_l = null;
                StringUtil.handlerJNA("ndsp_audio_output_lpf_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_lpf_set(ch, enable, function, freq, slope));
            }
            if (mBqfItem_l_copy != null) {
                int ch = mBqfItem_l_copy.getCh();
                int enable = mBqfItem_l_copy.getEnable();
                int function = mBqfItem_l_copy.getFunction();
                float freq = mBqfItem_l_copy.getFreq();
                int slope = mBqfItem_l_copy.getSlope();
                mBqfItem_l_copy = null;
                StringUtil.handlerJNA("ndsp_audio_output_lpf_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_lpf_set(ch, enable, function, freq, slope));
            }

            //hp
            if (mBqfItem_h != null) {
                int ch = mBqfItem_h.getCh();
                int enable = mBqfItem_h.getEnable();
                int function = mBqfItem_h.getFunction();
                float freq = mBqfItem_h.getFreq();
                int slope = mBqfItem_h.getSlope();
                mBqfItem_h = null;
                StringUtil.handlerJNA("ndsp_audio_output_hpf_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_hpf_set(ch, enable, function, freq, slope));
            }
            if (mBqfItem_h_copy != null) {
                int ch = mBqfItem_h_copy.getCh();
                int enable = mBqfItem_h_copy.getEnable();
                int function = mBqfItem_h_copy.getFunction();
                float freq = mBqfItem_h_copy.getFreq();
                int slope = mBqfItem_h_copy.getSlope();
                mBqfItem_h_copy = null;
                StringUtil.handlerJNA("ndsp_audio_output_hpf_set",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_hpf_set(ch, enable, function, freq, slope));
            }

            //bqf
            for (Integer key : bqfItemMap.keySet()) {
                mBqfItem = bqfItemMap.remove(key);
                int ch = mBqfItem.getCh();
                int id = mBqfItem.getID();
                int enable = mBqfItem.getEnable();
                int type = mBqfItem.getType();
                float freq = mBqfItem.getFreq();
                float Q = mBqfItem.getQ();
                float gain = mBqfItem.getGain();
                mBqfItem = null;
                StringUtil.handlerJNA("ndsp_audio_output_eq_set_bqf",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_bqf(ch, id, enable, type, freq, Q, gain));
            }
            if (mBqfItem_copy != null) {
                int ch = mBqfItem_copy.getCh();
                int ID = mBqfItem_copy.getID();
                int enable = mBqfItem_copy.getEnable();
                int type = mBqfItem_copy.getType();
                float freq = mBqfItem_copy.getFreq();
                float Q = mBqfItem_copy.getQ();
                float gain = mBqfItem_copy.getGain();
                mBqfItem_copy = null;
                StringUtil.handlerJNA("ndsp_audio_output_eq_set_bqf",
                        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_bqf(ch, ID, enable, type, freq, Q, gain));
            }


        }
    };

    /**
     * Little-endian unsigned 16-bit value. The masks drop sign extension, so low (byte)0xF0 with
     * high 0x01 gives 0x01F0, which is 496, and a high byte of (byte)0x80 still gives 0x8000.
     */
    public int bytesToInt(byte low, byte high) {
        return (low & 0x000000ff) | ((high << 8) & 0x0000ff00);
    }


    /**
     * Varargs callback. The getters pass one value, and ndsp_dev_sys_get_input_source passes
     * three.
     */
    public interface CallBack<T> {
        public void callBack(T... t);
    }

}
