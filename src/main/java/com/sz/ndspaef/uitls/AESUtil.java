/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. Text goes in and out as
 * UTF-8, and the cipher bytes travel as Base64 through Base64Util. For encrypt and decrypt, the
 * key is the password's UTF-8 bytes cut or zero-filled to 16 bytes, so both sides must be given
 * the same password. Those two methods print any failure and return an empty string, while
 * decryptOne lets exceptions reach the caller. getRawKey instead draws a 128-bit key from a
 * SHA1PRNG seeded with the given bytes, asking CryptoProvider for it on SDK levels above 23.
 */
package com.sz.ndspaef.uitls;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String HEX = "0123456789ABCDEF";
    private static final String AES = "AES";
    private static final String SHA1PRNG = "SHA1PRNG";
    private static final String CBC_NO_PADDING = "AES/CBC/NoPadding";

    public static String encrypt(String datas, String password) {
        String ss = "";
        try {
            // ECB encrypts each 16-byte block on its own, so no IV is needed and decrypt only has
            // to rebuild the same key.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] bytes = new byte[16];
            byte[] temp = password.getBytes("utf-8");
            // Copies at most 16 bytes: a 5-byte password fills bytes 0 to 4 and leaves 5 to 15 as
            // zero, while a 20-byte password loses its last 4 bytes.
            System.arraycopy(temp, 0, bytes, 0, temp.length <= bytes.length ? temp.length : bytes.length);
            SecretKeySpec key = new SecretKeySpec(bytes, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS5 padding always adds 1 to 16 bytes, so 5 bytes of text give one 16-byte block
            // and exactly 16 bytes give two blocks (32 bytes) before Base64.
            byte[] result = cipher.doFinal(datas.getBytes("utf-8"));
            ss = Base64Util.encode(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Still the initial empty string if any step above threw.
        return ss;
    }


    /**
     * Uses the same key rule and padding as encrypt, so the text comes back as it was given. Blank
     * input or any failure yields "".
     */
    public static String decrypt(String datas, String password) {
        String ret = "";
        if (!StringUtil.isBlank(datas)) {
            try {
                //创建AES加密算法对象
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // 密钥截取或补零为 16 字节，即 128 位的 AES 秘钥
                byte[] bytes = new byte[16];
                byte[] temp = password.getBytes("utf-8");
                System.arraycopy(temp, 0, bytes, 0, temp.length <= bytes.length ? temp.length : bytes.length);
                //生成SecretKey，即秘钥
                SecretKeySpec key = new SecretKeySpec(bytes, "AES");
                cipher.init(Cipher.DECRYPT_MODE, key); // 初始化为解密模式
                // The decoded length must be a multiple of 16 and end in valid padding, or doFinal
                // throws and "" is returned.
                byte[] result = cipher.doFinal(Base64Util.decode(datas));
                // Read back as UTF-8, matching how encrypt turned the text into bytes.
                ret = new String(result, "utf-8");
                return ret;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return ret;
        } else {
            return ret;
        }
    }


    public static String decryptOne(String datas, String password) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Unlike decrypt, the password's default-charset bytes are used whole as the key, so their
        // length must be a valid AES key size (16, 24 or 32 bytes) or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(), "AES"));
        byte[] result = cipher.doFinal(Base64Util.decode(datas));
        return new String(result);
    }


    /**
     * Returns the 16-byte encoded form of a key generated from the seeded random source.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        //  密钥长度为 128 位
        SecureRandom sr = null;
        if (Build.VERSION.SDK_INT > 23) {
            sr = SecureRandom.getInstance(SHA1PRNG, new CryptoProvider());
        } else {
            sr = SecureRandom.getInstance(SHA1PRNG);
        }
        // The seed is set before kgen.init draws any bytes, so the generated key comes from this
        // seed.
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey sKey = kgen.generateKey();
        return sKey.getEncoded();
    }

    /**
     * Provider that registers SHA1PRNG under SecureRandom and points it at the class named below,
     * so getRawKey can request that algorithm through this provider object.
     */
    public static class CryptoProvider extends Provider {
        /**
         * Creates a Provider and puts parameters
         */
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
