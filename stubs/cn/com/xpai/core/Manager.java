// Stand-in for the XPai SDK's Manager (a camera and live-upload device, not rebuilt: it connects to nothing and
// encodes nothing). Only the switched-off live path (Define.IS_PLDROID = false) uses it. It reports to its
// AHandler the states XPHandler waits for: initNet -> onConnected, onHandshake; tryLogin -> onAuthResponse(true);
// startRecord (after login) -> onStreamIdNotify with a new stream id; takePicture -> onTakePicture with a plain
// JPEG of the asked size written to the folder (null if it could not be written). Cameras come from Android.
package cn.com.xpai.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Manager {

    public enum CameraID {
        CAMERA_BACK,
        CAMERA_FRONT
    }

    public static class Resolution {
        public final int width;
        public final int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static volatile AHandler handler;
    private static boolean previewing;
    private static boolean loggedIn;
    private static CameraID currentCamera = CameraID.CAMERA_BACK;

    /** 0 = ok. */
    public static synchronized int init(Context context, AHandler reportTo) {
        handler = reportTo;
        previewing = true;
        return 0;
    }

    public static synchronized void deInit() {
        handler = null;
        previewing = false;
        loggedIn = false;
    }

    public static void forceAuthenMode(int mode) {
        // the stand-in always accepts the login
    }

    public static void setVideoFpsRange(int min, int max) {
        // nothing is encoded
    }

    public static void setNetTimeout(int seconds) {
        // nothing is connected
    }

    public static void setPreviewSize(int width, int height) {
        // nothing is drawn
    }

    public static void setVideoResolution(int width, int height) {
        // nothing is encoded
    }

    public static void setDescentFpsParam(int a, int b) {
        // nothing is encoded
    }

    public static void updateOrientation(int degrees) {
        // nothing is encoded
    }

    public static boolean forcePortrait(boolean portrait) {
        return true;
    }

    public static List<Resolution> getSupportedVideoResolutions() {
        return Arrays.asList(new Resolution(640, 360), new Resolution(1280, 720));
    }

    public static void initNet(String host, int port, int timeoutMs, String serviceCode, int flags) {
        report(new Report() {
            @Override
            public void to(AHandler handler) {
                handler.onConnected();
                handler.onHandshake();
            }
        });
    }

    public static synchronized void tryLogin(String user, String pass, String serviceCode) {
        loggedIn = true;
        report(new Report() {
            @Override
            public void to(AHandler handler) {
                handler.onAuthResponse(true);
            }
        });
    }

    public static synchronized void disconnect() {
        loggedIn = false;
    }

    /** false before a login. */
    public static synchronized boolean startRecord(RecordMode mode, int bitrate, boolean a, boolean b,
                                                   String outputTag, String opaque) {
        if (!loggedIn) {
            return false;
        }
        final String streamId = UUID.randomUUID().toString().replace("-", "");
        report(new Report() {
            @Override
            public void to(AHandler handler) {
                handler.onStreamIdNotify(streamId);
            }
        });
        return true;
    }

    public static void stopRecord() {
        // nothing is recorded
    }

    public static synchronized boolean isPreviewing() {
        return previewing;
    }

    public static synchronized void stopPreview() {
        previewing = false;
    }

    /** The current camera's picture sizes, null when the camera cannot be opened. */
    public static List<Camera.Size> getSupportedPictureSizes() {
        Camera camera;
        try {
            camera = Camera.open(cameraIndex(currentCamera));
        } catch (RuntimeException e) {
            return null;
        }
        try {
            return camera.getParameters().getSupportedPictureSizes();
        } finally {
            camera.release();
        }
    }

    public static void takePicture(final String dir, final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = writePicture(dir, width, height);
                report(new Report() {
                    @Override
                    public void to(AHandler handler) {
                        handler.onTakePicture(path);
                    }
                });
            }
        }, "Manager.takePicture").start();
    }

    private static String writePicture(String dir, int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            picture.recycle();
        }
    }

    public static List<CameraID> inQuireCameras() {
        List<CameraID> cameras = new ArrayList<CameraID>();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            cameras.add(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraID.CAMERA_FRONT : CameraID.CAMERA_BACK);
        }
        return cameras;
    }

    public static synchronized CameraID getCurrentCameraId() {
        return currentCamera;
    }

    public static synchronized void setCameraId(CameraID id) {
        currentCamera = id;
    }

    private static int cameraIndex(CameraID id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int wanted = id == CameraID.CAMERA_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return 0;
    }

    public static int getUploadingSpeed() {
        return 0; // nothing is uploaded
    }

    public static long getBytesSent() {
        return 0; // nothing is uploaded
    }

    public static int getCacheRemaining() {
        return 0; // nothing is cached for upload
    }

    private interface Report {
        void to(AHandler handler);
    }

    /** On the handler's (main) looper; dropped after deInit. */
    private static void report(final Report report) {
        final AHandler target = handler;
        if (target == null) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                if (handler == target) {
                    report.to(target);
                }
            }
        });
    }
}
