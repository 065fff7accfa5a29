/*
 * Checks DisplayUtils.buildSignedUrl end to end. The URL must have the expected scheme, host, path
 * and numeric nonce. The token must equal the HMAC-SHA1, keyed with the secret, of the path and
 * query, encoded as URL-safe Base64.
 */
package com.pili.pldroid.streaming.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class DisplayUtilsTest {

    @Test
    public void signedUrlTokenIsHmacSha1OfPathAndNonce() throws Exception {
        // The stream id "z1.hub.room42" is expected to become the path /hub/room42: its first
        // segment is dropped and the dots become slashes.
        String url = DisplayUtils.buildSignedUrl("live.example.com", "z1.hub.room42", "app-secret", "rtmp");

        // Group 1 is the signed part (path plus nonce query); group 2 is the token.
        Matcher m = Pattern.compile("rtmp://live\\.example\\.com(/hub/room42\\?nonce=\\d+)&token=(.*)").matcher(url);
        assertTrue(url, m.matches());

        // ByteEncoder's flags 10 = URL_SAFE | NO_WRAP: URL-safe alphabet, padding kept, no line break.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("app-secret".getBytes("UTF-8"), "HmacSHA1"));
        // Recomputed independently with the JDK over the exact text the URL carries.
        String expected = Base64.getUrlEncoder().encodeToString(mac.doFinal(m.group(1).getBytes("UTF-8")));
        assertEquals(expected, m.group(2));
    }
}
