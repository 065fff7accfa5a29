/*
 * Display helpers plus URL builders for stream keys. Both URL builders take the path from the
 * dot-separated key, and buildSignedUrl adds a time-based nonce and an HMAC token over that path.
 */
package com.pili.pldroid.streaming.common;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import java.security.SignatureException;

public class DisplayUtils {
    public static int getDisplayRotation(Context context) {
        WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = winManager.getDefaultDisplay().getRotation();
        return rotation;
    }

    /**
     * Any rotation value other than the four Surface constants leaves degrees at 0.
     */
    public static int getRotationDegrees(Context context) {
        int rotation = getDisplayRotation(context);
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    public static boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Portrait and undefined orientations both return false.
        return (Configuration.ORIENTATION_LANDSCAPE == orientation);
    }

    public static boolean isNotBlank(String s) {
        return (s != null && !s.trim().isEmpty());
    }

    // 取以"."分隔的第二、三段组成路径
    public static String toPathSegment(String key) {
        // For "a.b.c" the result is "/b/c"; a key with fewer than three segments throws
        // ArrayIndexOutOfBoundsException.
        String[] res = key.split("\\.");
        String path = String.format("/%s/%s", res[1], res[2]);
        return path;
    }

    public static String buildUrl(String domain, String streamKey, String params, String protocol) {
        String res = toPathSegment(streamKey);
        // params is placed after key= as given, with no encoding.
        String url = String.format("%s://%s%s?key=%s", protocol, domain, res, params);
        return url;
    }

    public static String buildSignedUrl(String domain, String streamKey, String appKey, String protocol) {
        // The millisecond clock serves as the nonce, so the path and its signature change on every
        // call.
        long nonce = System.currentTimeMillis();
        String path = toPathSegment(streamKey) + "?nonce=" + nonce;

        String sig = null;
        try {
            // The signed text is the path including "?nonce=..."; if signing throws, the trace is
            // printed and sig stays null when formatted.
            sig = HmacSigner.sign(appKey, path);
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        String url = String.format("%s://%s%s&token=%s", protocol, domain, path, sig);
        return url;
    }
}
