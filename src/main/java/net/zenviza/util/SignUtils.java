/*
 * Builds the text to sign from request parameters as sorted name=value pairs.
 */
package net.zenviza.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名工具类
 */
public class SignUtils {
    private SignUtils() {
    }

    /**
     * 按参数名排序后拼成"name=value"并用"&"连接，如{b=2, a=1}得到"a=1&b=2"。
     * null值按空串拼接，与HttpUploader发送的内容一致。
     */
    public static String buildSignString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts names in case-sensitive String order, so "B" comes before "a".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(entry.getKey()).append("=").append(value);
        }
        return sb.toString();
    }
}
