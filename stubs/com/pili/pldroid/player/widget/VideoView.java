// Stand-in for the Pili player's VideoView (a renderer, not rebuilt: it decodes nothing). setVideoPath opens the
// source later on the main thread: a source it can open (a URL with a scheme, or a local file that exists) is
// reported prepared and plays from start() on; any other reports onError(-10000, -2), then completion if the
// error listener returns false. Listeners get an IMediaPlayer standing for the player. It is the player the app's
// MediaController controls (MediaPlayerControl); the controller is anchored at this view and a touch shows it.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.renvemex.livevideo.help.pldroid.MediaController;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends SurfaceView implements android.widget.MediaController.MediaPlayerControl {
    private static final int ERROR_UNKNOWN = -10000;
    /** The source cannot be opened (no such file). */
    private static final int ERROR_NO_SOURCE = -2;

    private final IMediaPlayer player = new IMediaPlayer() {
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MediaController mediaController;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    private String path;
    private int openCount;
    private boolean prepared;
    private boolean startRequested;
    private boolean playing;
    private long position;
    private long playingSince;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        controller.setEnabled(prepared);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && prepared && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        // nothing is fetched, so there is no buffering to report
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        prepared = false;
        playing = false;
        position = 0;
        if (mediaController != null) {
            mediaController.setEnabled(false);
        }
        final int open = ++openCount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                open(open);
            }
        });
    }

    private void open(int open) {
        if (open != openCount) {
            return; // a newer setVideoPath replaced this source
        }
        if (!canOpen(path)) {
            boolean handled = onErrorListener != null && onErrorListener.onError(player, ERROR_UNKNOWN, ERROR_NO_SOURCE);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
            return;
        }
        prepared = true;
        if (mediaController != null) {
            mediaController.setEnabled(true);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(player);
        }
        if (startRequested) {
            start();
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

    @Override
    public void start() {
        startRequested = true;
        if (prepared && !playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void pause() {
        startRequested = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    /** Milliseconds played since the source was opened. */
    @Override
    public int getCurrentPosition() {
        return (int) (playing ? position + SystemClock.uptimeMillis() - playingSince : position);
    }

    public void seekTo(long msec) {
        position = msec;
        playingSince = SystemClock.uptimeMillis();
    }

    @Override
    public void seekTo(int msec) {
        seekTo((long) msec);
    }

    /** -1: a live stream has no length. */
    @Override
    public int getDuration() {
        return -1;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
