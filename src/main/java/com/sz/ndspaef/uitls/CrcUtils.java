package com.sz.ndspaef.uitls;

/**
 * 控制帧校验：CRC-8，多项式 0x07，初值 0，不反转
 */
public class CrcUtils {

    public static byte calcCrc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
        }
        return (byte) crc;
    }
}
