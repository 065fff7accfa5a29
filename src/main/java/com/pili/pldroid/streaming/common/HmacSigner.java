/*
 * Computes HMAC-SHA1 over UTF-8 text with a UTF-8 key and returns the digest as a string through
 * ByteEncoder. A new Mac is built on each call, so calls share no state.
 */
package com.pili.pldroid.streaming.common;

import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * 通过hmac-sha1算法对数据进行签名
 */
public class HmacSigner {
    private static byte[] hmacSha1(String key, String data) throws SignatureException {
        byte[] rawHmac;
        try {
            Mac mac = createMac(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            mac.update(data.getBytes("UTF-8"));
            rawHmac = mac.doFinal();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including key or encoding errors, is rethrown as SignatureException.
            throw new SignatureException("Failed to digest: " + e.getMessage());
        }
        return rawHmac;
    }

    public static String sign(String key, String message) throws SignatureException {
        byte[] digest = hmacSha1(key, message);
        String b64 = ByteEncoder.encode(digest);

        return b64;
    }

    private static Mac createMac(SecretKeySpec key) throws GeneralSecurityException {
        final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(key);

        return mac;
    }

}
