/*
 * Callback with no arguments, used for success, failure and cancel events.
 */
package com.dalvanor.thenandnow;

public interface EventCb {
    public void onEvent();
}
