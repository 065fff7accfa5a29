package com.renvemex.component.views.toggleButton;

/**
 * Tension (stiffness) and friction (damping) of a spring.
 */
public class SpringConfig {
    public double tension;
    public double friction;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }
}
