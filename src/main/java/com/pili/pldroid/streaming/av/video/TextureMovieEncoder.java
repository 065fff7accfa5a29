/*
 * Runs video encoding on its own Looper thread: startRecording starts that thread, waits until its
 * EncoderHandler exists, then posts a start message carrying the EncodeRequest. Later calls
 * (texture id, frames, shared-context swaps, stop) become messages, so the handle* methods run one
 * at a time on the encoder thread in queue order. Each frame draws the texture into the codec's
 * input surface through EGL and submits it with its timestamp. A stop message drains and releases
 * the codec and GL objects, the quit message that follows ends the loop, and run then clears the
 * shared state under lock so recording can start again.
 */
package com.pili.pldroid.streaming.av.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pili.pldroid.streaming.av.StreamingConfig;
import com.pili.pldroid.streaming.av.gles.EglCore;
import com.pili.pldroid.streaming.av.gles.EncoderRenderer;
import com.pili.pldroid.streaming.av.gles.FullFrameRect;
import com.pili.pldroid.streaming.av.gles.Texture2dProgram;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class TextureMovieEncoder implements Runnable {
    private static final String TAG = "TextureMovieEncoder";

    /**
     * What codes read by EncoderHandler.handleMessage; a value not listed there throws on the
     * encoder thread.
     */
    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
    private static final int MSG_QUIT = 5;
    private static final int MSG_SAVE_FRAME = 6;

    /**
     * Monitor guarding running, encoderReady and the handler handoff between caller threads and
     * the encoder thread; startRecording waits on it.
     */
    private Object lock = new Object();

    /**
     * Volatile because run assigns it on the encoder thread while stopRecording and
     * updateSharedContext read it without taking the lock.
     */
    private volatile EncoderHandler handler;

    private EncoderRenderer encoderRenderer;
    private EglCore eglCore;
    private FullFrameRect fullFrameRect;
    private VideoEncoderCore videoEncoder;

    /**
     * Texture drawn by handleFrame; it stays 0 until a MSG_SET_TEXTURE_ID message is handled.
     */
    private int textureId;

    private int frameCount;
    /**
     * True only from handler creation in run until the loop exits; frameAvailable and setTextureId
     * drop calls while it is false.
     */
    private boolean encoderReady = false;
    private boolean running = false;

    /**
     * Carries the codec config and the EGL context to share, as the obj of the start message.
     */
    public static class EncodeRequest {
        final StreamingConfig encoderConfig;
        final EGLContext sharedContext;

        public EncodeRequest(StreamingConfig encoderConfig, EGLContext sharedContext) {
            this.encoderConfig = encoderConfig;
            this.sharedContext = sharedContext;
        }

        @Override
        public String toString() {
            return encoderConfig.toString() + "' ctxt=" + sharedContext;
        }
    }

    public void startRecording(EncodeRequest encodeRequest) {
        Log.d(TAG, "Encoder: startRecording()");
        synchronized (lock) {
            // A second call while the thread is alive only logs, so one encoder thread exists at a
            // time.
            if (running) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }

            running = true;
            Thread encoderThread = new Thread(this, "TextureMovieEncoder");
            encoderThread.start();

            // 等待线程已完成设置
            while (!encoderReady) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

        // Sent outside the lock; handler is non-null here because run assigns it before setting
        // encoderReady.
        handler.sendMessage(handler.obtainMessage(MSG_START_RECORDING, encodeRequest));
    }

    public void stopRecording() {
        if (handler != null) {
            // Clearing queued stop and quit first keeps repeated calls from queueing duplicates;
            // stop is queued before quit so the codec is drained before the Looper ends.
            handler.removeMessages(MSG_STOP_RECORDING);
            handler.removeMessages(MSG_QUIT);
            handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
            handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        }
        // 线程将自行停止
    }

    /**
     * 返回录制状态。
     * <p>
     * 由于我们在一个单独的线程上运行，状态在函数返回时可能无效。
     */
    public boolean isRecording() {
        synchronized (lock) {
            return running;
        }
    }

    /**
     * 通知编码器线程应该共享该EGL上下文。
     */
    public void updateSharedContext(EGLContext sharedContext) {
        // Expects the encoder thread to be running, since handler is used without a null check.
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
    }

    /**
     * 将SurfaceTexture的变换矩阵和时间戳传给编码器线程，时间戳为0的帧被丢弃。
     */
    public void frameAvailable(SurfaceTexture st) {
        EncoderHandler handler;
        synchronized (lock) {
            if (!encoderReady) {
                return;
            }
            // The handler is copied under the lock so the send below uses one reference even if
            // run clears the field meanwhile.
            handler = this.handler;
        }

        // A fresh array per frame because it travels as the message obj and is read later on the
        // encoder thread.
        float[] transform = new float[16];
        st.getTransformMatrix(transform);
        long timestamp = st.getTimestamp();

        if (timestamp == 0) {
            Log.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
            return;
        }

        // The 64-bit timestamp is split into two ints: high half in arg1, low half in arg2.
        // Example: 0x180000000 gives arg1 = 1 and arg2 = 0x80000000, which is negative as an int.
        handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE,
                (int) (timestamp >> 32), (int) timestamp, transform));
    }

    /**
     * 通知编码器线程应该使用此纹理ID
     */
    public void setTextureId(int id) {
        EncoderHandler handler;
        synchronized (lock) {
            if (!encoderReady) {
                return;
            }
            handler = this.handler;
        }
        handler.sendMessage(handler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
    }

    @Override
    public void run() {
        // Must precede creating EncoderHandler, which binds to the current thread's Looper.
        Looper.prepare();
        synchronized (lock) {
            handler = new EncoderHandler(this);
            encoderReady = true;
            lock.notify();
        }
        // Blocks here handling messages until MSG_QUIT calls quit.
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        // Resetting running and encoderReady lets a later startRecording spawn a new thread;
        // queued messages are discarded.
        synchronized (lock) {
            running = false;
            encoderReady = false;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void handleStartRecording(EncodeRequest request) {
        Log.d(TAG, "handleStartRecording " + request);
        frameCount = 0;

        // Throws RuntimeException on the encoder thread if the codec cannot be created.
        prepareEncoder(request.sharedContext, request.encoderConfig);
    }

    public void saveFrame(File file) {
        if (encoderRenderer != null) {
            try {
                encoderRenderer.saveFrame(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pending output is drained without waiting for end of stream. The texture is then drawn into
     * the codec's input surface with the frame time, and swapBuffers submits it. A frame that comes
     * before the start message or after the stop message finds no encoder and is dropped.
     */
    public void handleFrame(float[] transform, long timestamp) {
        if (videoEncoder == null) {
            return;
        }
        videoEncoder.drainEncoder(false);
        fullFrameRect.drawFrame(textureId, transform);
        encoderRenderer.setPresentationTime(timestamp);
        encoderRenderer.swapBuffers();
    }

    private void handleStopRecording() {
        Log.d(TAG, "handleStopRecording");

        // Expects a prior start message; end of input is signalled, then drainEncoder(true)
        // collects output to the end of the stream before release.
        videoEncoder.signalEndOfInputStream();
        videoEncoder.drainEncoder(true);

        releaseEncoder();
    }

    private void handleSetTextureId(int id) {
        textureId = id;
    }

    private void handleUpdateSharedContext(EGLContext newSharedContext) {
        Log.d(TAG, "handleUpdatedSharedContext " + newSharedContext);

        // The old window surface, program and EGL core are released before a new core is made that
        // shares newSharedContext.
        encoderRenderer.releaseEglSurface();
        fullFrameRect.release(false);
        eglCore.release();

        // 使用EGLContext(newSharedContext)创建渲染器
        eglCore = new EglCore(newSharedContext, 1);
        encoderRenderer
                .recreate(eglCore);
        // The context is made current before FullFrameRect is built, so its GL program is created
        // in the new context.
        encoderRenderer
                .makeCurrent();
        fullFrameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
    }

    private void prepareEncoder(EGLContext sharedContext, StreamingConfig config) {
        try {
            // The codec comes first because its input surface is the target of the EGL window
            // surface below.
            videoEncoder = new VideoEncoderCore(config);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }

        eglCore = new EglCore(sharedContext, 1);
        encoderRenderer = new EncoderRenderer(eglCore, videoEncoder.getInputSurface(), true);
        // Made current before the program is built, as GL calls need a current context.
        encoderRenderer.makeCurrent();
        fullFrameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
    }

    private void releaseEncoder() {
        Log.i(TAG, "releaseEncoder");

        videoEncoder.release();
        // Nulling videoEncoder makes handleFrame drop any frame that arrives after stop.
        videoEncoder = null;

        // The codec is released first, then the renderer, frame rect and EGL core, each
        // null-checked and cleared.
        if (encoderRenderer != null) {
            encoderRenderer.release();
            encoderRenderer = null;
        }
        if (fullFrameRect != null) {
            fullFrameRect.release(false);
            fullFrameRect = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * Holds the encoder weakly so queued messages do not keep it alive; once it is collected,
     * messages are logged and ignored.
     */
    public static class EncoderHandler extends Handler {
        private WeakReference<TextureMovieEncoder> encoderRef;

        public EncoderHandler(TextureMovieEncoder encoder) {
            encoderRef = new WeakReference<TextureMovieEncoder>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            TextureMovieEncoder encoder = encoderRef.get();
            if (encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncodeRequest) obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    // The low half is masked so its sign bit does not spread: 0x80000000 stays
                    // 0x80000000, and OR with 1 << 32 rebuilds 0x180000000.
                    long timestamp = (((long) inputMessage.arg1) << 32) |
                            (((long) inputMessage.arg2) & 0xffffffffL);
                    encoder.handleFrame((float[]) obj, timestamp);
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTextureId(inputMessage.arg1);
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
                    break;
                case MSG_QUIT:
                    // Ends Looper.loop in run, which then clears the shared state.
                    Looper.myLooper().quit();
                    break;
                case MSG_SAVE_FRAME:
                    encoder.saveFrame((File) obj);
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
