package com.renvemex.component.views.toggleButton;

/**
 * Spring system listener interface. Register a SpringSystemListener to be notified of the following
 * spring system lifecycle events:
 *
 * SpringSystemListener#onBeforeIntegrate is called before the springs are integrated.
 *
 * SpringSystemListener#onAfterIntegrate is called after the springs are integrated.
 */
public interface SpringSystemListener {
    /**
     * Both hooks receive the system being integrated, so one listener can serve several systems.
     */
    public void onBeforeIntegrate(BaseSpringSystem springSystem);
    public void onAfterIntegrate(final BaseSpringSystem springSystem);
}
