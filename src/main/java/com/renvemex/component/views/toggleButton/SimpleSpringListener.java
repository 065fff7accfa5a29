/*
 * Implements every SpringListener callback as a no-op, so a subclass overrides only the events it
 * reacts to.
 */
package com.renvemex.component.views.toggleButton;

/**
 * SpringListener with empty callbacks; override the ones needed.
 */
public class SimpleSpringListener implements SpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
    }

    @Override
    public void onSpringActivate(Spring spring) {
    }

    @Override
    public void onSpringAtRest(Spring spring) {
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {
    }
}
