/*
 * Drives a live-recording session through the Manager library with one shared handler. A
 * CONNECTION message starts the network link. The server handshake queues NEED_LOGIN, and a
 * successful auth response queues START_RECORD. Each step is sent as a Message to the same
 * instance instead of being called directly, so every transition runs in handleMessage. Host,
 * credentials and retry budgets live in Config's static fields, which this class reads and
 * decrements. The other callbacks mostly log library notifications, and some forward stream IDs,
 * picture files and stop events to EventBus subscribers under string tags.
 */
package com.renvemex.livevideo.help.live;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.xpai.core.AHandler;
import cn.com.xpai.core.Manager;

import com.renvemex.component.debug.HDLog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.ui.live.LiveActivity;

import org.simple.eventbus.EventBus;

public class XPHandler extends AHandler {
    private static String TAG = "XPHandler";
    private static XPHandler instance = null;
    /**
     * Static, so the context stored by register is shared by every caller of the singleton; it
     * stays null until register runs.
     */
    private static Context mContext = null;

    /**
     * Stores the context before creating the singleton, so getContext returns it from then on.
     */
    public static void register(Context context) {
        mContext = context;
        XPHandler.getInstance();
    }

    /**
     * Creates the single instance on first use and registers it with the default EventBus before
     * returning it.
     */
    public static XPHandler getInstance() {
        if (instance == null)
            instance = new XPHandler();

        EventBus.getDefault().register(instance);
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public static final int CONNECTION = 65538;
    public static final int SHOW_MESSAGE = 65586;
    public static final int START_RECORD = 1048594;
    /**
     * While true, onConnectFail neither queues a reconnection nor reports a recording failure.
     */
    public static boolean IS_FINISH_RECORD = false;   //结束录制

    public static final int NEED_LOGIN = 65539;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CONNECTION:
                // parseInt throws NumberFormatException if mvPort is not numeric, and the timeout
                // is converted from seconds to milliseconds.
                int port = Integer.parseInt(Config.mvPort);
                Manager.initNet(Config.mvHost, port, (Config.netTimeout * 1000), Config.serviceCode, 0);
                break;
            case START_RECORD:
                boolean succes_record = false;
                // Any exception from startRecord leaves succes_record false, so it takes the same
                // retry path as a refused start.
                try {
                    succes_record = Manager.startRecord(Config.recordMode, Config.videoBitRate * 1024, false, false, Config.OUTPUT_TAG, Config.TASK_OPAQUE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (succes_record) {
                    HDLog.d("LiveDebug", "start_record成功");
                    HDLog.d("LiveDebug", "Config.TASK_OPAQUE = " + Config.TASK_OPAQUE);
                    EventBus.getDefault().post(true, "msg_start_record_success");
                } else {
                    Log.e(TAG, "live start record failed");
                    // This path shares the retryLoginTimes budget with failed auth responses, so
                    // with 3 left, at most three more logins are queued across both paths
                    // together.
                    if (Config.retryLoginTimes > 0) {
                        Message msg1 = new Message();
                        msg1.what = NEED_LOGIN;
                        getInstance().sendMessage(msg1);
                        Config.retryLoginTimes--;
                    }
                }


                break;
            case NEED_LOGIN:
                // Credentials are read from AppPref only when empty and are then kept in Config,
                // so later retries reuse them without reading preferences again.
                if (TextUtils.isEmpty(Config.userName)) {
                    Config.userName = AppPref.getInstance().getString("user_name", "0");
                }
                if (TextUtils.isEmpty(Config.userPass)) {
                    Config.userPass = AppPref.getInstance().getString("user_password", "123456");
                }
                HDLog.d("LiveDebug", "Manager.tryLogin---Config.userName = " + Config.userName);
                Manager.tryLogin(Config.userName, Config.userPass, Config.serviceCode);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onAuthResponse(boolean success) {
        if(success)
        {
            HDLog.d("LiveDebug", "XPHandler_认证请求回应成功");

            // Marks the session as logged in for LiveActivity, then queues START_RECORD to this
            // same handler.
            LiveActivity.IS_LOGIN = true;

            Message msg = new Message();
            msg.what = START_RECORD;
            getInstance().sendMessage(msg);


        }
        else
        {
            HDLog.d("LiveDebug", "XPHandler_认证请求回应失败");
            //重新登录
            if (Config.retryLoginTimes > 0) {
                Message msg = new Message();
                msg.what = NEED_LOGIN;
                getInstance().sendMessage(msg);
                Config.retryLoginTimes--;
            }

        }
        return true;
    }

    @Override
    public boolean onConnectFail() {
        Log.e(TAG, "connect failed");
        HDLog.d("LiveDebug", "XPHandler_网络连接失败");
        // A reconnection is queued only while recording is not finished and the connect budget
        // allows it; the counter is decremented before the message is sent.
        if (!IS_FINISH_RECORD && Config.retryConnectTimes > 0) {
            Message msg = new Message();
            msg.what = CONNECTION;
            Config.retryConnectTimes--;
            getInstance().sendMessage(msg);
        }
        // Separately from the retry, subscribers are told that recording failed, but only if a
        // start had already succeeded.
        if (!IS_FINISH_RECORD && LiveActivity.IS_START_RECORD_SUCCESS) {
            EventBus.getDefault().post(true, "msg_start_record_fail");
        }

        return true;
    }

    @Override
    public boolean onConnected() {
        Log.d(TAG, "connect success");
        HDLog.d("LiveDebug", "XPHandler_网络连接成功");

        return true;
    }

    @Override
    public boolean onHandshake() {
        HDLog.d("LiveDebug", "XPHandler_收到服务器的握手信息后发出认证请求");
        // The handshake only queues the login; tryLogin runs later, when NEED_LOGIN is handled.
        Message msg = new Message();
        msg.what = NEED_LOGIN;
        getInstance().sendMessage(msg);
        return true;
    }

    @Override
    public boolean onLocalFilename(String file_name) {
        String msg = String.format("Video File name:%s", file_name);
        Log.i(TAG, msg);
        HDLog.d("LiveDebug", "XPHandler_收到本地视频文件名及路径的通知" + msg);
        return true;
    }

    @Override
    public boolean onParseVideoFileEnd(int audio_pkt_cnt, int video_pkt_cnt, int data_size) {
        String msg = String.format("parse Video File end,  audio pkt: %d, video pkt: %d data_size: %d",
                audio_pkt_cnt, video_pkt_cnt, data_size);
        HDLog.d("LiveDebug", "XPHandler_续传或上传离线视频文件解析结束通知" + msg);
        return true;
    }

    @Override
    public boolean onParseVideoFileStart(int duration, int file_size) {
        String msg = String.format("parse Video File start, duration: %d, file size: %d",
                duration, file_size);
        HDLog.d("LiveDebug", "XPHandler_续传或上传离线视频文件解析开始通知" + msg);
        return true;
    }

    /**
     * Last whole-percent value that was logged, kept so progress is logged only when the
     * percentage changes.
     */
    int last_progress = 0;

    @Override
    public boolean onParseVideoFileUpdate(int processed_data_size, int file_size) {
        float processed = processed_data_size;
        // The total adds the remaining cache to the file size. For example, 50 processed with a
        // cache of 100 and a file of 100 gives 25 percent. If the total is 0, the float ratio
        // becomes NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        float total = Manager.getCacheRemaining() + file_size;

        float ratio = processed / total;
        int progress = (int) (100 * ratio);
        if (last_progress != progress) {
            last_progress = progress;
            String msg = String.format("uploading progress: %d", progress);
            Log.d(TAG, msg);
        }
        return true;
    }

    @Override
    public boolean onRecordFinished(long data_size, int duration) {
        String msg = String.format("Finished Record %s, %s", data_size, duration);
        HDLog.d("LiveDebug", "XPHandler_收到录制停止通知" + msg);
        // A finished record is posted under the same tag that onConnectFail uses for a failure
        // during recording.
        EventBus.getDefault().post(true, "msg_start_record_fail");//录制停止，通知上报界面
        return true;
    }

    @Override
    public boolean onRecvAudioMessage(int size, String file_name) {
        String msg = String.format("Recv Audio Message, size: %d, name: %s", size, file_name);
        HDLog.d("LiveDebug", "XPHandler_收到本地视频文件名及路径的通知" + msg);
        return true;
    }

    @Override
    public boolean onRecvTextMessage(String from, String msg) {
        msg = String.format("Recv text msg from %s: %s", from, msg);
        HDLog.d("LiveDebug", "XPHandler_收到服务器传来的文本消息" + msg);
        return true;
    }

    @Override
    public boolean onStreamIdNotify(String stream_id) {
        HDLog.d("LiveDebug", "XPHandler_收到服务器为当前录制的直播视频分配的IDGet Stream ID: " + stream_id);
        // Passes the server-assigned stream ID to subscribers of msg_stream_id_notify.
        EventBus.getDefault().post(stream_id, "msg_stream_id_notify");
        return true;
    }

    @Override
    public boolean onStreamUploaded(String stream_id) {
        // Upload completion is posted under msg_record_finished, with the stream ID as its
        // payload.
        EventBus.getDefault().post(stream_id, "msg_record_finished");
        HDLog.d("LiveDebug", "XPHandler_收到视频上传完毕通知Get Stream ID: " + stream_id);
        return true;
    }

    @Override
    public boolean onTakePicture(String file_name) {
        HDLog.d("LiveDebug", "XPHandler_收到照片文件生成通知file_name: " + file_name);
        // Null or empty file names are logged but not posted.
        if (!TextUtils.isEmpty(file_name))
            EventBus.getDefault().post(file_name, "msg_take_picture_success");
        return true;
    }

    @Override
    public boolean onUploadFileEnd(String stream_id, String file_name) {
        HDLog.d("LiveDebug", "XPHandler_收到文件上传结束通知");
        return true;
    }

    @Override
    public boolean onUploadFileStart(String file_name) {
        HDLog.d("LiveDebug", "XPHandler_收到文件上传开始通知");
        return true;

    }

}
