// Stand-in for the Pili streaming SDK's CameraStreamingManager (a camera and streaming device, not rebuilt: it
// sends nothing). It reports the states the live screen waits for, on the main thread: onResume ->
// 1 ready and 8 torch support (Boolean, from the camera's flash); startStreaming -> 2 connecting, 3 streaming;
// stopStreaming -> 4; switchCamera -> 7 with the new camera id (Integer) and 8 again. The torch is switched
// through Android's CameraManager. Streaming builds and logs the publish URL with DisplayUtils (signed when the
// stream's publishSecurity is "dynamic") and runs a TextureMovieEncoder from start to stop; no frames are fed,
// as nothing is rendered.
package com.pili.pldroid.streaming;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pili.pldroid.streaming.av.StreamingConfig;
import com.pili.pldroid.streaming.av.video.TextureMovieEncoder;
import com.pili.pldroid.streaming.common.DisplayUtils;
import com.pili.pldroid.streaming.widget.AspectFrameLayout;

import org.json.JSONObject;

public class CameraStreamingManager {
    private static final String TAG = "CameraStreamingManager";

    private static final int STATE_READY = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_STREAMING = 3;
    private static final int STATE_SHUTDOWN = 4;
    private static final int STATE_CAMERA_SWITCHED = 7;
    private static final int STATE_TORCH_INFO = 8;

    public interface StreamingStateListener {
        void onStateChanged(int state, Object extra);
    }

    private final CameraManager cameraManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile StreamingStateListener listener;
    private StreamingProfile profile;
    private int cameraId;
    private boolean ready;
    private boolean streaming;
    private TextureMovieEncoder encoder;

    /**
     * The previewFrame and preview arguments are ignored and nothing is drawn into the
     * GLSurfaceView, unlike the Pili SDK, which shows the camera preview there.
     */
    public CameraStreamingManager(Context context, AspectFrameLayout previewFrame, GLSurfaceView preview) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void onPrepare(CameraStreamingSetting setting) {
        profile = setting.profile;
        cameraId = setting.cameraId;
    }

    public void setStreamingStateListener(StreamingStateListener listener) {
        this.listener = listener;
    }

    public synchronized void onResume() {
        ready = true;
        report(STATE_READY, null);
        report(STATE_TORCH_INFO, torchSupported());
    }

    public synchronized void onPause() {
        ready = false;
        streaming = false;
        stopEncoder();
    }

    public synchronized void onDestroy() {
        onPause();
        listener = null;
    }

    /** false while the camera is not ready (before onResume, after onPause). */
    public synchronized boolean startStreaming() {
        if (!ready) {
            return false;
        }
        if (!streaming) {
            streaming = true;
            Log.i(TAG, "streaming to " + publishUrl());
            encoder = new TextureMovieEncoder();
            encoder.startRecording(new TextureMovieEncoder.EncodeRequest(
                    new StreamingConfig(profile.videoConfig()), null));
            report(STATE_CONNECTING, null);
            report(STATE_STREAMING, null);
        }
        return true;
    }

    public synchronized void stopStreaming() {
        if (streaming) {
            streaming = false;
            stopEncoder();
            report(STATE_SHUTDOWN, null);
        }
    }

    private void stopEncoder() {
        if (encoder != null) {
            encoder.stopRecording();
            encoder = null;
        }
    }

    /** rtmp://host/hub/name?key=publishKey, or signed (?nonce=…&token=…) for a "dynamic" stream. */
    private String publishUrl() {
        JSONObject json = profile.stream != null ? profile.stream.json : null;
        if (json == null) {
            return null;
        }
        String host = json.optJSONObject("hosts").optJSONObject("publish").optString("rtmp");
        String id = json.optString("id");
        String publishKey = json.optString("publishKey");
        if ("dynamic".equals(json.optString("publishSecurity"))) {
            return DisplayUtils.buildSignedUrl(host, id, publishKey, "rtmp");
        }
        return DisplayUtils.buildUrl(host, id, publishKey, "rtmp");
    }

    public void turnLightOn() {
        setTorch(true);
    }

    public void turnLightOff() {
        setTorch(false);
    }

    public synchronized void switchCamera() {
        int count = cameraIds().length;
        if (count > 1) {
            cameraId = (cameraId + 1) % count;
        }
        report(STATE_CAMERA_SWITCHED, cameraId);
        report(STATE_TORCH_INFO, torchSupported());
    }

    private void report(final int state, final Object extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamingStateListener current = listener;
                if (current != null) {
                    current.onStateChanged(state, extra);
                }
            }
        });
    }

    private String[] cameraIds() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            Log.w(TAG, "camera: " + e.getMessage());
            return new String[0];
        }
    }

    private synchronized String currentCamera() {
        String[] ids = cameraIds();
        return cameraId < ids.length ? ids[cameraId] : null;
    }

    private boolean torchSupported() {
        String id = currentCamera();
        if (id == null) {
            return false;
        }
        try {
            Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            return flash != null && flash;
        } catch (CameraAccessException e) {
            Log.w(TAG, "camera: " + e.getMessage());
            return false;
        }
    }

    private void setTorch(boolean on) {
        String id = currentCamera();
        if (id == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(id, on);
        } catch (CameraAccessException e) {
            Log.w(TAG, "torch: " + e.getMessage());
        }
    }
}
