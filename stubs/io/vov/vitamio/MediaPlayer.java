// Stand-in for Vitamio's MediaPlayer (a renderer, not rebuilt: it decodes nothing). prepareAsync opens the data
// source later on the main thread: a source it can open (a URL with a scheme, or a local file that exists) is
// reported fully buffered, with its video size (640x360) and prepared, and plays from start() on; any other
// reports onError, then onCompletion if the error listener returns false. An http source is read on a worker
// thread, as a stream is: it is prepared once the server answers, and completes when the server ends it (a
// live broadcast that ends). getCurrentFrame gives a plain black bitmap of the video size once prepared.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;

    private String path;
    private volatile boolean prepared;
    private volatile boolean released;
    private volatile boolean playing;

    public MediaPlayer(Context context) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        // nothing is decoded, so nothing is drawn into the holder
    }

    public void prepareAsync() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    private void open() {
        if (released) {
            return;
        }
        if (!canOpen(path)) {
            fail();
            return;
        }
        if (path.startsWith("http")) {
            Thread reader = new Thread("vitamio-stream") {
                public void run() {
                    readStream();
                }
            };
            reader.setDaemon(true);
            reader.start();
            return;
        }
        ready();
    }

    /** Reads the http stream to its end: prepared when the server answers, completed when it ends the stream. */
    private void readStream() {
        InputStream in;
        try {
            in = new URL(path).openStream();
        } catch (IOException e) {
            post(new Runnable() {
                public void run() {
                    fail();
                }
            });
            return;
        }
        post(new Runnable() {
            public void run() {
                ready();
            }
        });
        byte[] buffer = new byte[1024];
        try {
            while (!released && in.read(buffer) != -1) {
            }
            in.close();
        } catch (IOException e) {
            // a broken stream ends like a finished one
        }
        post(new Runnable() {
            public void run() {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(MediaPlayer.this);
                }
            }
        });
    }

    /** Runs on the main thread unless the player has been released by then. */
    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!released) {
                    r.run();
                }
            }
        });
    }

    private void fail() {
        boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private void ready() {
        prepared = true;
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, VIDEO_WIDTH, VIDEO_HEIGHT);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    private static boolean canOpen(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new File(path).exists();
        }
        return !"file".equals(scheme) || new File(uri.getPath()).exists();
    }

    public void start() {
        if (!prepared || released) {
            throw new IllegalStateException("start before prepared");
        }
        playing = true;
    }

    public void pause() {
        if (!prepared || released) {
            throw new IllegalStateException("pause before prepared");
        }
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setVolume(float left, float right) {
        // nothing is decoded, so there is no sound to set
    }

    /** The frame on show: a plain black bitmap of the video size; null before prepared or after release. */
    public Bitmap getCurrentFrame() {
        if (!prepared || released) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }

    public void release() {
        released = true;
        playing = false;
        prepared = false;
    }
}
