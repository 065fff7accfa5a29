package com.renvemex.component.views.toggleButton;

/**
 * A SpringLooper that advances the supplied SpringSystem only when step is called,
 * by a given time interval each time.
 */
public class SteppingLooper extends SpringLooper {

    private boolean mStarted;
    private long mLastTime;

    @Override
    public void start() {
        mStarted = true;
        // Restarting resets simulated time to zero.
        mLastTime = 0;
    }

    /**
     * Advances simulated time by timeStepMillis from the previous step, not by the wall clock.
     * Returns true once the system is idle, and false when not started or no system is attached.
     */
    public boolean step(long timeStepMillis) {
        if (mSpringSystem != null && mStarted) {
            long time = mLastTime + timeStepMillis;
            mSpringSystem.loop(time);
            mLastTime = time;
            return mSpringSystem.getIsIdle();
        }
        return false;
    }

    @Override
    public void stop() {
        mStarted = false;
    }
}
