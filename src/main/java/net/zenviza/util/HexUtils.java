/*
 * Converts bytes to lowercase hex characters, two per byte, with the high nibble first.
 */
package net.zenviza.util;

/**
 * 十六进制工具类
 */
public class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /**
     * 每个字节转为两个小写十六进制字符，如{0x0f, (byte) 0xa0}得到"0fa0"
     */
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that >> copies for negative bytes: (byte) 0xa0 >> 4 is
            // -6, and masking gives 10, which is 'a'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return out;
    }
}
