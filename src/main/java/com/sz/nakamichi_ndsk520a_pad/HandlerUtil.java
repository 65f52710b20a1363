/*
 * Static helpers used by the UI: a blank-string test, dp-to-pixel conversion, a screen-diagonal
 * test for tablets, and switch lookups that turn device codes (output channel with filter type,
 * input source, effect preset) into string resource ids. Each of these lookups has a fallback id,
 * so any int gives a displayable resource. A separate gain check returns a boolean. A main method
 * converts a sample string between charsets and prints each result to the console.
 */
package com.sz.nakamichi_ndsk520a_pad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sz.ndspaef.uitls.EncodingUtil;

import java.io.UnsupportedEncodingException;

public class HandlerUtil {

    /**
     * 判断字符串为空
     */
    public static boolean isBlank(String string){
        // Null is tested first so the equals calls never run on null; the literal text "null" also
        // counts as blank.
        return (null == string || "".equals(string) || string.equals("null")); 
    }

    /**
     *dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 动态获取判那尺寸是不是pad
     */
    public static boolean isPad(Context context){
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Each side in inches is its pixel count divided by that axis's physical dpi, and the
        // diagonal is their hypotenuse; 1200x1920 at 240 dpi gives 5 and 8 inches, sqrt(25 + 64) ≈
        // 9.4, so the result is true.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        //屏幕尺寸
        double screenInches = Math.sqrt(x+y);
        //不小于7尺寸则为Pad
        if (screenInches >= 7.0){
            return true;
        }else{
            return false;
        }
    }


    public static int getChineseLength(String content) {
        int cnt = 0;
        for (int i = 0; i < content.length(); i++) {
            if (content.substring(i, i + 1).matches("[\u0391-\uFFE5]")) {
                cnt += 2;
            } else {
                cnt++;
            }
        }
        return cnt;
    }
    /**
     * Converts a sample string back and forth between the "unicode", "gbk" and "utf-8" charsets
     * and prints each intermediate string; a charset name the JVM lacks ends in the printed stack
     * trace.
     */
    public static void main(String[] args) {
        try {
            System.out.println("start");

            String sGbk = "\u4e0018\u4e01a\u4e02\u4e0340";
            byte[] b_unicode = sGbk.getBytes("unicode");
            String s_unicode = new String(b_unicode, "unicode");
            String sabc = new String(s_unicode.getBytes("unicode"), "gbk");
            System.out.println(sabc);
            String s_uniabc = new String(sabc.getBytes("gbk"), "unicode");
            System.out.println(s_uniabc);

            String s_uni_utf8 = new String(s_uniabc.getBytes("utf-8"), "utf-8");
            System.out.println(s_uni_utf8);
            System.out.println("end");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a label, then the array length and its hex form from EncodingUtil.byteToHex.
     */
    private static void showByteArr(byte[] barr,String info){
        System.out.println(info);
        System.out.println("byte[] len=:"+barr.length + "\n"+ EncodingUtil.byteToHex(barr));
    }

    /**
     * 获取通道名称
     */
    public static int getChannelName(final int ch,final int type){
        // ch selects the output channel and type the filter band. A type with no case leaves the
        // inner switch through break and reaches the ch_router_null fallback; for example, ch 0x05
        // with type 2 or 4. Channels 0x03, 0x04 and 0x06 map type 6 to a subwoofer name and have
        // no case for 4. Channels 0x07 and 0x08 ignore type.
        switch (ch){
            case 0x01:
                switch (type) {
                    case 0:return R.string.ch_router_fl_full;
                    case 1:return R.string.ch_router_fl_high;
                    case 2:return R.string.ch_router_fl_mid;
                    case 3:return R.string.ch_router_fl_low;
                    case 4:return R.string.ch_router_fl_mid_high;
                    case 5:return R.string.ch_router_fl_mid_low;
                }
                break;
            case 0x02:
                switch (type) {
                    case 0:return R.string.ch_router_fr_full;
                    case 1:return R.string.ch_router_fr_high;
                    case 2:return R.string.ch_router_fr_mid;
                    case 3:return R.string.ch_router_fr_low;
                    case 4:return R.string.ch_router_fr_mid_high;
                    case 5:return R.string.ch_router_fr_mid_low;
                }
                break;
            case 0x05:
                switch (type) {
                    case 0:return R.string.ch_router_m_full;
                    case 1:return R.string.ch_router_m_high;
                    case 3:return R.string.ch_router_m_low;
                }
                break;
            case 0x03:
                switch (type) {
                    case 0:return R.string.ch_router_rl_full;
                    case 1:return R.string.ch_router_rl_high;
                    case 2:return R.string.ch_router_rl_mid;
                    case 3:return R.string.ch_router_rl_low;
                    case 6: return R.string.ch_router_sub_l;
                    case 5:return R.string.ch_router_rl_mid_low;
                }
                break;
            case 0x04:
                switch (type) {
                    case 0:return R.string.ch_router_rr_full;
                    case 1:return R.string.ch_router_rr_high;
                    case 2:return R.string.ch_router_rr_mid;
                    case 3:return R.string.ch_router_rr_low;
                    case 6: return R.string.ch_router_sub_r;
                    case 5:return R.string.ch_router_rr_mid_low;
                }
                break;
            case 0x06:
                switch (type) {
                    case 0:return R.string.ch_router_rm_full;
                    case 1:return R.string.ch_router_rm_high;
                    case 2:return R.string.ch_router_rm_mid;
                    case 3:return R.string.ch_router_rm_low;
                    case 6: return R.string.ch_router_sub;
                    case 5:return R.string.ch_router_rm_mid_low;
                }
                break;
            case 0x07:
                //L Surround
                return R.string.ch_router_surround_l;
            case 0x08:
                //R Surround
                return R.string.ch_router_surround_r;
        }
        return R.string.ch_router_null;
    }

    /**
     * 处理输入源
     */
    public static int handlerDefaultSource(final int input){
        int id;
        // Any code outside 0x01 to 0x06, including 0, maps to input_off.
        switch (input){
            case 0x03: id = R.string.input_level_h;break;
            case 0x05: id = R.string.input_cx;break;
            case 0x01: id = R.string.input_aux;break;
            case 0x04: id = R.string.input_opt;break;
            case 0x02: id = R.string.input_bt;break;
            case 0x06: id = R.string.input_usb;break;
            default: id = R.string.input_off;
        }
        return id;
    }

    /**
     * 处理音效显示
     */
    public static int handlerEffect(final int effect){
        int id;
        // Names are offset by one: effect 1 gives local_efx_2, and so on up to effect 5, which
        // gives local_efx_6. Effect 0 or any other value falls to local_efx_1.
        switch (effect){
            case 0x01: id =  R.string.local_efx_2;break;
            case 0x02: id =  R.string.local_efx_3;break;
            case 0x03: id =   R.string.local_efx_4;break;
            case 0x04: id =  R.string.local_efx_5;break;
            case 0x05: id =  R.string.local_efx_6;break;
            default:id =  R.string.local_efx_1;
        }
        return id;
    }

    public static boolean ifGainEnable(int gain){
        boolean enable = true;

        // Only gains 3, 4, 7, 8, 9 and 10 enable; 0 to 2, 5, 6, negatives and anything above 10
        // disable.
        if (gain==9|| gain ==3||gain ==7||gain ==4||gain ==8||gain ==10){
            enable = true;
        }else {
            enable = false;
        }

        return enable;
    }
}
