/*
 * Declares the callback fired when playback has ended.
 */
package com.obvavik.foranylistfree;

public interface ServiceCallbacks {
    void playingHasEnded();
}
