package com.vc.intent;

/**
 * Result of a call or conference asked for by a link: 0 complete, 1 not complete (timeout),
 * 4 cancelled.
 */
public class EventConferenceResult {

    private final int mStatus;

    public EventConferenceResult(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
