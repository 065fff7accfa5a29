/*
 * Turns digest bytes into a string through Base64Util.
 */
package com.pili.pldroid.streaming.common;

/*
 * 将摘要等字节数据编码为字符串
 */
public class ByteEncoder {
    public static String encode(byte[] data) {
        return Base64Util.encodeToString(data, 10);
    }
}
