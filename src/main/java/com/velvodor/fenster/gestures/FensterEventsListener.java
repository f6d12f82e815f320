/*
 * Empty listener type; the gesture view only stores a reference to it.
 */
package com.velvodor.fenster.gestures;

public interface FensterEventsListener {
}
