package com.renvemex.component.views.toggleButton;

/**
 * Listen for updates on a spring and notify of key lifecycle events.
 */
public interface SpringListener {

    /**
     * Called when a Spring changes value.
     */
    public void onSpringUpdate(Spring spring);

    /**
     * Called when a Spring is activated.
     */
    public void onSpringActivate(Spring spring);

    /**
     * Called when a Spring comes to rest.
     */
    public void onSpringAtRest(Spring spring);

    /**
     * Called when the end state of a Spring changes.
     */
    public void onSpringEndStateChange(Spring spring);
}
