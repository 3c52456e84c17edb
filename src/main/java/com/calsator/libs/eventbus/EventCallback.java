package com.calsator.libs.eventbus;

import com.calsator.libs.event.DialogCallbackEvent;

/**
 * The type of an EventBus subscriber. EventBus calls each on…(EventType) method that the
 * subscriber's own class declares, so a subclass that declares none receives nothing.
 */
public abstract class EventCallback {

    /**
     * Override to receive the ad dialog's events.
     */
    public void onCallEvent(DialogCallbackEvent event) {
    }
}
