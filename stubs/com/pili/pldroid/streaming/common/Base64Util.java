// Stand-in for the Pili streaming SDK's Base64Util: hands on to android.util.Base64 (the flags are its flags;
// ByteEncoder passes 10 = URL_SAFE | NO_WRAP).
package com.pili.pldroid.streaming.common;

import android.util.Base64;

public class Base64Util {
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
