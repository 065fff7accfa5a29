package com.renvemex.component.views.toggleButton;

/**
 * Drives a spring system: once started it calls loop with the milliseconds since start until the
 * system is idle or stop is called.
 */
public abstract class SpringLooper {

    protected BaseSpringSystem mSpringSystem;

    public void setSpringSystem(BaseSpringSystem springSystem) {
        mSpringSystem = springSystem;
    }

    public abstract void start();

    public abstract void stop();
}
