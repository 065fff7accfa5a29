package com.renvemex.component.views.toggleButton;

/**
 * Spring system driven by the display frames of the main thread.
 */
public class SpringSystem extends BaseSpringSystem {

    public static SpringSystem create() {
        return new SpringSystem(new AndroidSpringLooper());
    }

    private SpringSystem(SpringLooper springLooper) {
        super(springLooper);
    }
}
