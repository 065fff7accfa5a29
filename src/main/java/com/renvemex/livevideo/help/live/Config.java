/*
 * Holds mutable static settings for the live connection, login and recording, which the handler in
 * this package reads and partly updates at run time.
 */
package com.renvemex.livevideo.help.live;

import cn.com.xpai.core.RecordMode;

public class Config {


    public static String mvHost = "ps.zhiboyun.com";
    public static String mvPort = "9999";
    public static String serviceCode = "YOUR_SERVICE_CODE";
    public static String userName = "";
    public static String userPass = "";
    public static String TASK_OPAQUE = "";
    public static String OUTPUT_TAG = "tcp_output";
    public static int timeOut = 5000;


    public static int retryConnectTimes = 3;
    public static int retryLoginTimes = 3;


    /**
     * Multiplied by 1000 before use, so 10 becomes 10000 milliseconds.
     */
    public static int netTimeout = 10;//秒

    public static int videoWidth = 0;
    public static int videoHeight = 0;


    /**
     * Multiplied by 1024 before it reaches the recorder, so 1280 becomes 1310720.
     */
    public static int videoBitRate = 1280;//控制码率


    public static RecordMode recordMode = RecordMode.HwAudioAndVideo;
    //硬编
}
