package com.sz.ndspaef.uitls;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 认证签名：数据的 MD5 摘要（16 字节）
 */
public class MD5Util {

    public static byte[] createSign(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
