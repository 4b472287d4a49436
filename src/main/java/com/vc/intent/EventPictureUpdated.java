package com.vc.intent;

/**
 * Posted when a peer's picture changes.
 */
public class EventPictureUpdated {

    private final String mPeerId;

    public EventPictureUpdated(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
