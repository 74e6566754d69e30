/*
 * Creates shared MessageDigest and Cipher instances once in the static initializer and offers MD5
 * hashing of strings. md5Hex feeds the string's bytes to the shared digest and hex-encodes the
 * result with HexUtils. The method is synchronized because a MessageDigest keeps state between
 * update and digest.
 */
package net.zenviza.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * 加密工具类
 */
public class CryptoUtils {

    /**
     * MD5加密对象
     */
    private static MessageDigest md5Digest = null;

    /**
     * SHA-1加密对象
     */
    private static MessageDigest sha1Digest = null;

    /**
     * DES加密对象
     * DES/ECB/PKCS5Padding
     */
    private static Cipher desCipher = null;

    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            sha1Digest = MessageDigest.getInstance("SHA-1");
            // If a lookup fails, the exception is printed and the field stays null.
            desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

    }

    /**
     * MD5加密
     *
     * @param data 数据
     * @return 加密后结果
     */
    public static synchronized String md5Hex(String data) {
        if (data == null)
            return null;
        // getBytes uses the platform default charset, so the bytes hashed depend on it.
        md5Digest.update(data.getBytes());
        // digest also resets the digest, ready for the next call.
        byte[] digest = md5Digest.digest();
        return new String(HexUtils.encodeHex(digest));
    }

}
