/*
 * Static helpers for the app's screens and device code. They cover string checks, charset round
 * trips, text for versions, times, frequencies and delays, grouping image file names, and screen
 * measurements. The rest turn numeric codes from the effect library's constant classes into
 * Android string resource IDs. The class has no fields, so each method works only from its
 * arguments, a Context, or the Constant and R values. Every method that returns a resource ID
 * presets a fallback ID, overwrites it in a switch and returns it, so an unknown code gives the
 * fallback rather than an error.
 */
package com.sz.ndspaef.uitls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sz.ndspaef.Constant;
import com.sz.ndspaef.R;
import com.sz.ndspaef.effect.API_RETURN_VALUE;
import com.sz.ndspaef.effect.NDSP_Biquad_Filter_Type;
import com.sz.ndspaef.effect.NDSP_XOVER_FILTER_FUNCTION;
import com.sz.ndspaef.effect.NDSP_XOVER_SLOPE;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @descrpition 字符串操作类
 */
public class StringUtil {
	/**
	 * 检查字符串内容是否为空
	 *
	 * @param dataEntry 传入的字符串
	 * @return 若为空或空字符串或为null，返回true, 否则返回false
	 */
	public static boolean isBlank(String dataEntry) {
		// The literal text "null" also counts as blank, but whitespace-only strings such as " " do
		// not.
		if (dataEntry == null || "".equals(dataEntry) || dataEntry.equals("null")) {
			return true;
		}
		return false;
	}

	//utf-8转gbk
	public static String utf8ToGBK(String s) {
		String str = s;
		try {
			// Encodes to GBK bytes and decodes them back, so the result keeps only what GBK can
			// represent; characters it cannot map come back as the replacement character '?'. On
			// an unsupported charset the input is returned unchanged.
			str = new String(s.getBytes("GBK"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	//unicode 转 utf-8
	public static String unicodeToUtf8(String s) {
		String str = s;
		try {
			// Same GBK encode-and-decode round trip as utf8ToGBK, so both methods give identical
			// output for the same input.
			str = new String(s.getBytes("GBK"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;

	}

	//unicode 转义序列转为字符
	public static String ascii2native(String str) {
		List<String> list = new ArrayList<String>();
		String regex = "\\\\u"+"[0-9a-fA-F]{4}";
		Pattern p = Pattern.compile(regex);

		Matcher m = p.matcher(str);
		// Collects every escape first and replaces afterwards. A repeated escape appears in the
		// list more than once, but the first replace() already swaps every copy, so later entries
		// change nothing.
		while (m.find()) {
			list.add(m.group());
		}

		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).substring(2,6);
			int code=Integer.parseInt(s, 16);
			char ch = (char)code;
			 str = str.replace(list.get(i), String.valueOf(ch));
		}

		return str;
	}

	/**
	 * 验证手机号码是否正确
	 */
	public static boolean isMobile(String phoneNum) {
		String regex = "[1][34578]\\d{9}";
		// matches() must cover the whole string: 11 digits, a leading 1, then 3, 4, 5, 7 or 8. A
		// null argument throws NullPointerException.
		return phoneNum.matches(regex);
	}

	/**
	 * 验证密码是否正确
	 */
	public static boolean isPassWordLegal(String password) {
		// Requires 6 to 20 ASCII letters or digits, rejecting all-digit and all-letter strings;
		// "abc123" passes, "123456" and "abcdef" fail.
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
		return password.matches(regex);
	}

	/**
	 * 将6位版本号转化为冒号格式  示例:
	 * - {@linkplain #getVersionStringOne(String)}
	 * -- ABCDEF --> AB:CD:EF::
	 * - {@linkplain #getVersionStringTwo(String)}
	 * -- ABCDEF --> AB:CD:EF:
	 *
	 * @param version
	 */
	public static String getVersionStringOne(String version) {
		if (!isBlank(version)) {
			StringBuilder build = new StringBuilder(version);
			// Each offset counts the colons already inserted: "ABCDEF" becomes "AB:CDEF", then
			// "AB:CD:EF", then "AB:CD:EF:". Input shorter than six characters makes the last
			// insert throw StringIndexOutOfBoundsException, and extra characters follow the third
			// colon, as in "AB:CD:EF:G".
			build.insert(2, ":").insert(5, ":").insert(8, ":");
			return build.toString() + ":";
		}
		return "";
	}

	/**
	 * 将6位版本号转化为冒号格式  示例:
	 * - {@linkplain #getVersionStringOne(String)}
	 * -- ABCDEF --> AB:CD:EF::
	 * - {@linkplain #getVersionStringTwo(String)}
	 * -- ABCDEF --> AB:CD:EF:
	 *
	 * @param version
	 */
	public static String getVersionStringTwo(String version) {
		if (!isBlank(version)) {
			StringBuilder build = new StringBuilder(version);
			// Same insertion as getVersionStringOne, without the trailing extra colon.
			build.insert(2, ":").insert(5, ":").insert(8, ":");
			return build.toString();
		}
		return "";
	}

	public static String getEncoding(String str) {
		String encode = "";
		try {
			// The first charset whose round trip reproduces the string wins, so the order matters:
			// plain ASCII text always returns "GB2312". Exceptions are swallowed and the next
			// charset is tried.
			if (str.equals(new String(str.getBytes("GB2312"), "GB2312"))) {
				return "GB2312";
			}
		} catch (Exception ex) {
		}

		try {
			if (str.equals(new String(str.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
				return "ISO-8859-1";
			}
		} catch (Exception ex) {
		}

		try {
			if (str.equals(new String(str.getBytes("UTF-8"), "UTF-8"))) {
				return "UTF-8";
			}
		} catch (Exception ex) {
		}

		try {
			if (str.equals(new String(str.getBytes("GBK"), "GBK"))) {
				return "GBK";
			}
		} catch (Exception ex) {
		}

		// The empty string means no charset tried round-trips the text unchanged.
		return encode;
	}

	public static boolean isEncoding(String str1, String code) {
		try {
			// getBytes() without an argument uses the platform default charset, so this checks
			// whether those bytes decode back the same under code. An unknown charset name returns
			// false.
			if (str1.equals(new String(str1.getBytes(), code))) {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 检测版本号
	public static String getVerName(Context context) {
		String verName = "";
		int versionCode = 0;
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// versionName "1.2" with versionCode 5 gives "1.2.5". If the package lookup fails, the
		// result is ".0".
		return verName + "." + versionCode;
	}

	/**
	 * 将文件切割为3个一组
	 *
	 * @param list
	 */
	public static List<List<String>> formatFile(List<String> list) {
		/**
		 * 对文件分组，每三个切成一段
		 */
		List<List<String>> groups = new ArrayList<List<String>>();
		// Rounds the group count up: 7 names give 7/3 = 2 plus 1 for the remainder, so three
		// groups.
		int groupCount = list.size() / 3;
		if (list.size() % 3 > 0) {
			groupCount += 1;
		}
		for (int i = 0; i < groupCount; i++) {
			List<String> t = new ArrayList<String>();
			// Index i*3 is always in range because i < groupCount; only the second and third slots
			// need bounds checks.
			if (checkIsImageFile(list.get(i * 3))) {
				t.add(list.get(i * 3));
			}

			if ((i * 3 + 1) < list.size()) {
				if (checkIsImageFile(list.get(i * 3 + 1))) {
					t.add(list.get(i * 3 + 1));
				}
			}

			if ((i * 3 + 2) < list.size()) {
				if (checkIsImageFile(list.get(i * 3 + 2))) {
					t.add(list.get(i * 3 + 2));
				}
			}
			// A group is added even when none of its names are images, so empty inner lists can
			// appear while positions stay aligned with the input in threes.
			groups.add(t);
		}
		return groups;
	}

	public static boolean checkIsImageFile(String fileName) {
		boolean isImageFile = false;
		// Takes the text after the last dot, lowercased. A name without a dot uses the whole name,
		// so "png" alone counts as an image.
		String FileEnd = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		if (FileEnd.equals("jpg") || FileEnd.equals("png") || FileEnd.equals("gif")
				|| FileEnd.equals("jpeg") || FileEnd.equals("bmp")) {
			isImageFile = true;
		} else {
			isImageFile = false;
		}
		return isImageFile;
	}

	/**
	 * 00:00
	 *
	 * @param time
	 */
	public static String getTime(int time) {
		int minute = time / 60;
		int second = time % 60;
		// 125 seconds gives "02:05"; minutes are not capped, so 6000 seconds gives "100:00".
		return (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second);
	}

	/**
	 * filter cutoff frequency
	 *
	 * @param cutoff
	 */
	public static String formatFreq(float cutoff) {
		String frq = "";
		// The thresholds are strict: 12345 gives "12.3kHz", 1500 gives "1.50kHz", 1000 gives
		// "1000Hz" and 10000 gives "10.00kHz". DecimalFormat rounds half-even and uses the default
		// locale's decimal separator.
		if (cutoff > 10000) {
			DecimalFormat fnum = new DecimalFormat("0.0");
			frq = fnum.format(cutoff / 1000) + "kHz";
		} else if (cutoff > 1000) {
			DecimalFormat fnum = new DecimalFormat("0.00");
			frq = fnum.format(cutoff / 1000) + "kHz";
		} else {
			DecimalFormat fnum = new DecimalFormat("0");
			frq = fnum.format(cutoff) + "Hz";
		}
		return frq;
	}

	/**
	 * @param delay 延时
	 * @return 格式化后的延时字符串，index=0,毫秒 ,index=1,厘米,index=2,inch
	 */
	public static String[] formatDelayTime(float delay) {

		String[] strings = new String[3];
		DecimalFormat fnum = new DecimalFormat("0.000");
		strings[0] = fnum.format(delay) + "MS";
		DecimalFormat fnum1 = new DecimalFormat("0.00");
		// The centimetre and inch values are derived from the millisecond delay through
		// Constant.SONIC_SPEED and Constant.INCH_CM.
		float v = delay * Constant.SONIC_SPEED;
		strings[1] = fnum1.format(v) + "CM";
		// A computed value of exactly 692 cm is shown as the fixed "273.00INCH" instead of being
		// converted through INCH_CM.
		if (v == 692.0f) {
			strings[2] = fnum1.format(273.0f) + "INCH";
		} else {
			float v1 = v * Constant.INCH_CM;
			strings[2] = fnum1.format(v1) + "INCH";
		}
		return strings;
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {

		float density = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before truncating rounds positive values to the nearest pixel: at density
		// 2.0, 10.3 dp becomes 20.6 + 0.5 = 21.1, then 21.
		return (int) (dpValue * density + 0.5f);
	}

	/**
	 * 交叉频率滤波函数响应曲线
	 *
	 * @param xover_Oct OCT
	 */
	public static int getXOVER_Oct(int xover_Oct) {
		// Any slope value not listed below keeps this 6 dB label.
		int str = R.string.filter_rate_6;
		switch (xover_Oct) {
			case NDSP_XOVER_SLOPE.NDSP_XOVER_SLOPE_6:
				str = R.string.filter_rate_6;
				break;
			case NDSP_XOVER_SLOPE.NDSP_XOVER_SLOPE_12:
				str = R.string.filter_rate_12;
				break;
			case NDSP_XOVER_SLOPE.NDSP_XOVER_SLOPE_18:
				str = R.string.filter_rate_18;
				break;
			case NDSP_XOVER_SLOPE.NDSP_XOVER_SLOPE_24:
				str = R.string.filter_rate_24;
				break;
			case NDSP_XOVER_SLOPE.NDSP_XOVER_SLOPE_30:
				str = R.string.filter_rate_30;
				break;
			case NDSP_XOVER_SLOPE.NDSP_XOVER_SLOPE_36:
				str = R.string.filter_rate_36;
				break;
			case NDSP_XOVER_SLOPE.NDSP_XOVER_SLOPE_42:
				str = R.string.filter_rate_42;
				break;
			case NDSP_XOVER_SLOPE.NDSP_XOVER_SLOPE_48:
				str = R.string.filter_rate_48;
				break;
		}
		return str;
	}

	/**
	 * 交叉频率 滤波函数
	 *
	 * @param type PEQ
	 */
	public static int getXOVER_FILTER(int type) {
		// An unlisted filter function falls back to the Bessel label.
		int typeObj = R.string.filter_type_bessel;
		switch (type) {
			case NDSP_XOVER_FILTER_FUNCTION.NDSP_XOVER_BESSEL:
				typeObj = R.string.filter_type_bessel;
				break;
			case NDSP_XOVER_FILTER_FUNCTION.NDSP_XOVER_BUTTWORTH:
				typeObj = R.string.filter_type_butter;
				break;
			case NDSP_XOVER_FILTER_FUNCTION.NDSP_XOVER_LINKWITZREILY:
				typeObj = R.string.filter_type_link;
				break;
			case NDSP_XOVER_FILTER_FUNCTION.NDSP_XOVER_LPD1:
				typeObj = R.string.filter_type_lpd1;
				break;
			case NDSP_XOVER_FILTER_FUNCTION.NDSP_XOVER_LPD2:
				typeObj = R.string.filter_type_lpd2;
				break;
			case NDSP_XOVER_FILTER_FUNCTION.NDSP_XOVER_PMB1:
				typeObj = R.string.filter_type_pmb1;
				break;
			case NDSP_XOVER_FILTER_FUNCTION.NDSP_XOVER_PMB2:
				typeObj = R.string.filter_type_pmb2;
				break;
		}
		return typeObj;
	}

	/**
	 * 通道名称
	 *
	 * @param iChselect
	 * @param mode
	 */
	public static int getChannelName(int iChselect, int mode) {
		// Returned when iChselect is outside 1..8 or the mode is not handled for that channel.
		int ch = R.string.ch_router_null;
		switch (iChselect) {
			case 1:
				switch (mode) {
					// Inputs 1 and 2 accept modes 0 to 5; inputs 3, 4 and 6 skip mode 4; inputs 3
					// and 4 map mode 6 to a sub channel; input 5 accepts only 0, 1 and 3.
					case 0:
						ch = R.string.ch_router_fl_full;
						break;
					case 1:
						ch = R.string.ch_router_fl_high;
						break;
					case 2:
						ch = R.string.ch_router_fl_mid;
						break;
					case 3:
						ch = R.string.ch_router_fl_low;
						break;
					case 4:
						ch = R.string.ch_router_fl_mid_high;
						break;
					case 5:
						ch = R.string.ch_router_fl_mid_low;
						break;
				}
				break;
			case 2:
				switch (mode) {
					case 0:
						ch = R.string.ch_router_fr_full;
						break;
					case 1:
						ch = R.string.ch_router_fr_high;
						break;
					case 2:
						ch = R.string.ch_router_fr_mid;
						break;
					case 3:
						ch = R.string.ch_router_fr_low;
						break;
					case 4:
						ch = R.string.ch_router_fr_mid_high;
						break;
					case 5:
						ch = R.string.ch_router_fr_mid_low;
						break;
				}
				break;
			case 3:
				switch (mode) {
					case 0:
						ch = R.string.ch_router_rl_full;
						break;
					case 1:
						ch = R.string.ch_router_rl_high;
						break;
					case 2:
						ch = R.string.ch_router_rl_mid;
						break;
					case 3:
						ch = R.string.ch_router_rl_low;
						break;
					case 6:
						ch = R.string.ch_router_sub_l;
						break;
					case 5:
						ch = R.string.ch_router_rl_mid_low;
						break;
				}
				break;
			case 4:
				switch (mode) {
					case 6:
						ch = R.string.ch_router_sub_r;
						break;
					case 0:
						ch = R.string.ch_router_rr_full;
						break;
					case 1:
						ch = R.string.ch_router_rr_high;
						break;
					case 2:
						ch = R.string.ch_router_rr_mid;
						break;
					case 3:
						ch = R.string.ch_router_rr_low;
						break;
					case 5:
						ch = R.string.ch_router_rr_mid_low;
						break;
				}
				break;
			case 5:
				switch (mode) {
					case 0:
						ch = R.string.ch_router_m_full;
						break;
					case 1:
						ch = R.string.ch_router_m_high;
						break;
					case 3:
						ch = R.string.ch_router_m_low;
						break;
				}
				break;
			case 6:
				switch (mode) {
					case 0:
						ch = R.string.ch_router_rm_full;
						break;
					case 1:
						ch = R.string.ch_router_rm_high;
						break;
					case 2:
						ch = R.string.ch_router_rm_mid;
						break;
					case 3:
						ch = R.string.ch_router_rm_low;
						break;
					case 5:
						ch = R.string.ch_router_rm_mid_low;
						break;
				}
				break;
			case 7:
				// Inputs 7 and 8 ignore mode entirely.
				ch = R.string.ch_router_surround_l;
				break;
			case 8:
				ch = R.string.ch_router_surround_r;
				break;
		}

		return ch;
	}

	/**
	 * JNA数据处理
	 *
	 * @param ret
	 */
	public static int handlerJNA(String tag, int ret) {
		// An unlisted code keeps api_success as its message and an empty log text, unless it is
		// positive.
		int msg = R.string.api_success;
		String result = "";
		switch (ret) {
			case API_RETURN_VALUE.API_SUCCEED:
				msg = R.string.api_success;
				result = "API_SUCCEED";
				break;
			case API_RETURN_VALUE.API_UNKNOWN_ERR:
				msg = R.string.api_unknown_err;
				result = "API_UNKNOWN_ERR";
				break;
			case API_RETURN_VALUE.DEV_DICONNECT:
				msg = R.string.dev_diconnect;
				result = "DEV_DICONNECT";
				break;
			case API_RETURN_VALUE.DEV_COM_BLOCK:
				msg = R.string.dev_com_block;
				result = "DEV_COM_BLOCK";
				break;
			case API_RETURN_VALUE.DEV_COM_VERIFY:
				msg = R.string.dev_com_verify;
				result = "DEV_COM_VERIFY";
				break;
			case API_RETURN_VALUE.DEV_UNSUPPORT:
				msg = R.string.dev_unsupport;
				result = "DEV_UNSUPPORT";
				break;
			case API_RETURN_VALUE.DEV_OUT_RANGE:
				msg = R.string.dev_out_range;
				result = "DEV_OUT_RANGE";
				break;
			case API_RETURN_VALUE.DEV_NOT_ALLOWED:
				msg = R.string.dev_not_allowed;
				result = "DEV_NOT_ALLOWED";
				break;
			case API_RETURN_VALUE.DEV_WRONG_FORMAT:
				msg = R.string.dev_wrong_format;
				result = "DEV_WRONG_FORMAT";
				break;
			case API_RETURN_VALUE.DEV_NO_UDISK:
				msg = R.string.dev_no_udisk;
				result = "DEV_NO_UDISK";
				break;
			case API_RETURN_VALUE.DEC_OCCUPY:
				msg = R.string.dec_occupy;
				result = "DEC_OCCUPY";
				break;
			case API_RETURN_VALUE.DEC_COM_TIMEOUT:
				msg = R.string.dec_com_timeout;
				result = "DEC_COM_TIMEOUT";
				break;
		}

		// Any positive ret, matched or not, is logged as its number instead of the constant's
		// name.
		result = ret > 0 ? ("ret :" + ret) : result;
		LLog.e(tag, result);
		return msg;
	}


	/**
	 * 解析 ch 均衡算法
	 *
	 * @param type
	 */
	public static int parseChType(int type) {
		// An unlisted filter type falls back to the first-order all-pass label.
		int chType = R.string.biquad_filter_type_ap1;
		switch (type) {
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_AP1:
				chType = R.string.biquad_filter_type_ap1;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_LP1:
				chType = R.string.biquad_filter_type_lp1;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_HP1:
				chType = R.string.biquad_filter_type_hp1;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_LS1:
				chType = R.string.biquad_filter_type_ls1;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_HS1:
				chType = R.string.biquad_filter_type_hs1;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_LP2:
				chType = R.string.biquad_filter_type_lp2;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_HP2:
				chType = R.string.biquad_filter_type_hp2;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_LS2:
				chType = R.string.biquad_filter_type_ls2;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_HS2:
				chType = R.string.biquad_filter_type_hs2;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_PEAK:
				chType = R.string.biquad_filter_type_peak;
				break;

			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_NOTCH:
				chType = R.string.biquad_filter_type_notch;
				break;

			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_AP2:
				chType = R.string.biquad_filter_type_ap2;
				break;

			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_BP2:
				chType = R.string.biquad_filter_type_bp2;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_BP2_0GAIN:
				chType = R.string.biquad_filter_type_bp2_0gain;
				break;
		}
		return chType;
	}

	/**
	 * 判断设备是不是PAD
	 *
	 * @param context
	 */
	public static boolean isPad(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Pixels divided by dpi give inches per side. For example, 1200 x 1920 px at 240 dpi gives
		// 5 and 8, so the diagonal is sqrt(25 + 64) ≈ 9.43 and the result is true.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		// 大于7尺寸则为Pad
		if (screenInches >= 7.0) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * 中英文混合字符串，比较字节长度
	 */
	public static int getChineseLength(String content) {
		int valueLength = 0;
		// Every UTF-16 unit from Greek capitals up to the fullwidth forms counts as 2 and
		// everything else as 1, so "ab中" measures 4.
		String chinese = "[\u0391-\uFFE5]";
		// 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
		for (int i = 0; i < content.length(); i++) {
			// 获取一个字符
			String temp = content.substring(i, i + 1);
			// 判断是否为中文字符
			if (temp.matches(chinese)) {
				// 中文字符长度为2
				valueLength += 2;
			} else {
				// 其他字符长度为1
				valueLength += 1;
			}
		}
		return valueLength;
	}

	/**
	 * 以下为测试函数
	 */
	public static void main(String[] args) {
		try {
			System.out.println("start");
			String a = "\u4e0018\u4e01a\u4e02\u4e0340";
			byte[] b;
			// "unicode" is a Java charset alias that writes UTF-16 with a byte-order mark; the
			// steps below print the text after decoding those bytes as GBK and then re-encoding.
			b = a.getBytes("unicode");
			String ustr = new String(b, "unicode");

			b = ustr.getBytes("unicode");
			ustr = new String(b, "gbk");
			System.out.println(ustr);
			b = ustr.getBytes("gbk");
			ustr = new String(b, "unicode");
			System.out.println(ustr);
			b = ustr.getBytes("utf-8");
			ustr = new String(b, "utf-8");
			System.out.println(ustr);
			System.out.println("end");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private static void showByteArr(byte[] b, String preStr) {
		System.out.println(preStr);
		// Prints the label, the array length and the hex text produced by EncodingUtil.byteToHex.
		System.out.println("byte[] len=:" + b.length + "\n"
				+ EncodingUtil.byteToHex(b));
	}


	/**
	 * 判断 Gain 是否 可用
	 */
	public static boolean ifGainEnable(int chFilter) {
		boolean ifGain = false;
		switch (chFilter) {

			// Only peak and the first- and second-order shelving filters return true; the listed
			// filters without gain and any unknown code return false.
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_PEAK:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_LS1:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_LS2:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_HS1:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_HS2:
				ifGain = true;
				break;
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_NOTCH:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_LP1:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_LP2:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_HP1:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_HP2:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_AP1:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_AP2:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_BP2:
			case NDSP_Biquad_Filter_Type.NDSP_BiquadFilter_BP2_0GAIN:
				ifGain = false;
				break;

		}
		return ifGain;
	}
}
