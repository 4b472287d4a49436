/*
 * Carries one ConnectionEvents value, fixed at construction, from the code that posts it to the
 * subscribers, which read it through getConnectEvent.
 */
package com.vc.intent;

import com.vc.data.enums.ConnectionEvents;

/**
 * Posted on a server connection event.
 */
public class EventServerConnectionStateChanged {

    private final ConnectionEvents mConnectEvent;

    public EventServerConnectionStateChanged(ConnectionEvents connectEvent) {
        mConnectEvent = connectEvent;
    }

    public ConnectionEvents getConnectEvent() {
        return mConnectEvent;
    }
}
