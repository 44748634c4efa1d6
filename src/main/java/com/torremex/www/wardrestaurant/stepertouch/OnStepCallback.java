package com.torremex.www.wardrestaurant.stepertouch;

/**
 * Told of every step of a StepperTouch: the new value, and whether it went up.
 */
public interface OnStepCallback {
    void onStep(int value, boolean positive);
}
