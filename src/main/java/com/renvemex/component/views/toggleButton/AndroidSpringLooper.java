/*
 * Drives the spring system from Choreographer frame callbacks. start records the start time and
 * posts a callback. Each frame calls loop with the milliseconds since start and posts the next
 * frame while still started, and stop clears the flag and removes any pending callback.
 */
package com.renvemex.component.views.toggleButton;

import android.os.SystemClock;
import android.view.Choreographer;

/**
 * SpringLooper on the main thread's display frames.
 */
public class AndroidSpringLooper extends SpringLooper {

    private final Choreographer mChoreographer = Choreographer.getInstance();
    private boolean mStarted;
    private long mStartTime;

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!mStarted || mSpringSystem == null) {
                return;
            }
            mSpringSystem.loop(SystemClock.uptimeMillis() - mStartTime);
            // loop itself calls stop once every spring rests, so the flag is checked again before
            // the next frame is posted.
            if (mStarted) {
                mChoreographer.postFrameCallback(mFrameCallback);
            }
        }
    };

    @Override
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mStartTime = SystemClock.uptimeMillis();
        // The callback is removed before it is posted, so it is never queued twice.
        mChoreographer.removeFrameCallback(mFrameCallback);
        mChoreographer.postFrameCallback(mFrameCallback);
    }

    @Override
    public void stop() {
        mStarted = false;
        mChoreographer.removeFrameCallback(mFrameCallback);
    }
}
