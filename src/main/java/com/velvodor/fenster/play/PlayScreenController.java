/*
 * Empty type that the pinch listener receives and stores.
 */
package com.velvodor.fenster.play;

public interface PlayScreenController {
}
