/*
 * Holds one spring's value, target and velocity. setEndValue registers the spring with its system,
 * whose loop calls advance on each frame until isAtRest. advance reports activation, updates and
 * rest to the listeners, in that order.
 */
package com.renvemex.component.views.toggleButton;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A damped spring moving its current value toward its end value. Its system advances it; listeners
 * hear every update, activation, rest and end value change.
 */
public class Spring {
    /**
     * The longest time one advance simulates: a 100 ms frame gap is cut to 64 ms and run as 16
     * steps of STEP_SECONDS.
     */
    private static final double MAX_DELTA_SECONDS = 0.064;
    private static final double STEP_SECONDS = 0.004;
    private static final double REST_SPEED = 0.005;
    private static final double REST_DISPLACEMENT = 0.005;

    private final BaseSpringSystem mSpringSystem;
    private final CopyOnWriteArraySet<SpringListener> mListeners = new CopyOnWriteArraySet<SpringListener>();
    private final SpringConfig mConfig;
    private double mCurrentValue;
    private double mEndValue;
    private double mVelocity;
    private boolean mWasAtRest = true;

    Spring(BaseSpringSystem springSystem, SpringConfig config) {
        mSpringSystem = springSystem;
        mConfig = config;
    }

    public double getCurrentValue() {
        return mCurrentValue;
    }

    /** Jumps to value and rests there. */
    public Spring setCurrentValue(double value) {
        mCurrentValue = value;
        mEndValue = value;
        mVelocity = 0;
        for (SpringListener listener : mListeners) {
            listener.onSpringUpdate(this);
        }
        return this;
    }

    /** Starts moving toward value. */
    public Spring setEndValue(double value) {
        // The same target while resting changes nothing and does not wake the system.
        if (mEndValue == value && isAtRest()) {
            return this;
        }
        mEndValue = value;
        for (SpringListener listener : mListeners) {
            listener.onSpringEndStateChange(this);
        }
        mSpringSystem.activateSpring(this);
        return this;
    }

    public boolean isAtRest() {
        // Both the speed and the distance to the target must be below 0.005, in value units.
        return Math.abs(mVelocity) < REST_SPEED && Math.abs(mEndValue - mCurrentValue) < REST_DISPLACEMENT;
    }

    public Spring addListener(SpringListener listener) {
        mListeners.add(listener);
        return this;
    }

    /** Integrates deltaSeconds of motion and notifies the listeners. */
    void advance(double deltaSeconds) {
        boolean atRest = isAtRest();
        // Nothing to do when the spring was resting and still is.
        if (atRest && mWasAtRest) {
            return;
        }
        double remaining = Math.min(deltaSeconds, MAX_DELTA_SECONDS);
        while (remaining > 0 && !atRest) {
            double dt = Math.min(STEP_SECONDS, remaining);
            // Velocity is updated before position on each step. Example: tension 40, friction 7,
            // value 0, end 1 and velocity 0 give acceleration 40; after 4 ms the velocity is 0.16
            // and the value 0.00064.
            double acceleration = mConfig.tension * (mEndValue - mCurrentValue) - mConfig.friction * mVelocity;
            mVelocity += acceleration * dt;
            mCurrentValue += mVelocity * dt;
            remaining -= dt;
            atRest = isAtRest();
        }
        if (atRest) {
            // Snaps exactly onto the target, so the final update reports the end value.
            mCurrentValue = mEndValue;
            mVelocity = 0;
        }
        // onSpringActivate fires once per motion, on the first advance after a rest.
        if (mWasAtRest) {
            mWasAtRest = false;
            for (SpringListener listener : mListeners) {
                listener.onSpringActivate(this);
            }
        }
        for (SpringListener listener : mListeners) {
            listener.onSpringUpdate(this);
        }
        if (atRest) {
            mWasAtRest = true;
            for (SpringListener listener : mListeners) {
                listener.onSpringAtRest(this);
            }
        }
    }
}
