package com.vc.intent;

/**
 * Posted when a peer's status changes.
 */
public class EventPeerStatusUpdated {

    private final String mPeerId;

    public EventPeerStatusUpdated(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
