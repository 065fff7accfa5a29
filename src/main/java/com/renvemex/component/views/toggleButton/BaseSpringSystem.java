package com.renvemex.component.views.toggleButton;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps springs and advances the active ones each time its looper calls loop. It starts the looper
 * when a spring is set in motion and stops it when all springs rest.
 */
public class BaseSpringSystem {

    private final SpringLooper mSpringLooper;
    private final CopyOnWriteArraySet<Spring> mActiveSprings = new CopyOnWriteArraySet<Spring>();
    private double mLastTimeMillis;
    private boolean mIdle = true;

    public BaseSpringSystem(SpringLooper springLooper) {
        mSpringLooper = springLooper;
        mSpringLooper.setSpringSystem(this);
    }

    public boolean getIsIdle() {
        return mIdle;
    }

    public Spring createSpring(SpringConfig config) {
        return new Spring(this, config);
    }

    /**
     * Advances the active springs to timeMillis, counted from the looper's start.
     */
    public void loop(double timeMillis) {
        double deltaSeconds = Math.max(0, timeMillis - mLastTimeMillis) / 1000.0;
        mLastTimeMillis = timeMillis;
        for (Spring spring : mActiveSprings) {
            spring.advance(deltaSeconds);
            if (spring.isAtRest()) {
                mActiveSprings.remove(spring);
            }
        }
        if (mActiveSprings.isEmpty()) {
            mIdle = true;
            mSpringLooper.stop();
        }
    }

    void activateSpring(Spring spring) {
        mActiveSprings.add(spring);
        if (mIdle) {
            mIdle = false;
            mLastTimeMillis = 0;
            mSpringLooper.start();
        }
    }
}
