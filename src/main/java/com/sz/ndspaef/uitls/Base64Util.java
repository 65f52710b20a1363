/*
 * Wraps Android's Base64 with the DEFAULT flag for strings and byte arrays, and several overloads
 * print failures and return null instead of throwing. DEFAULT output has line breaks every 76
 * characters and a trailing newline, which DEFAULT decoding accepts.
 */
package com.sz.ndspaef.uitls;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {

    public static String encode(String content) {
        return encode(content, "UTF-8");
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }


    public static String encode(String content, String charset) {
        try {
            return Base64.encodeToString(content.getBytes(charset), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String decode(String content, String charset) {
        try {
            // The Base64 text is taken as bytes in the platform default charset, then the decoded
            // bytes are read in the given charset; a decode failure turns into null here.
            return new String(decode(content.getBytes()), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decode(String content) {
        // Unlike decode(byte[]), malformed input throws IllegalArgumentException to the caller;
        // AESUtil.decrypt catches it.
        return Base64.decode(content, Base64.DEFAULT);
    }

    public static byte[] decode(byte[] data) {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns value after a round trip through UTF-8 bytes; the catch replaces it with a fixed
     * message only if the charset is not found.
     */
    public static String decode2(String value) {
        String base64Change = "";
        try {
            byte[] by = value.getBytes("utf-8");
            base64Change = new String(by, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            base64Change = "转码错误！";
        }
        return base64Change;
    }

}
