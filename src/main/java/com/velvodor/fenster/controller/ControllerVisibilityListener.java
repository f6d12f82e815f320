/*
 * Callback carrying a visible flag; the video player activity registers through its controller and
 * hides its playlist on false.
 */
package com.velvodor.fenster.controller;

public interface ControllerVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
