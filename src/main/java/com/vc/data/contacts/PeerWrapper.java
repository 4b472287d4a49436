package com.vc.data.contacts;

/**
 * Result of a single peer lookup; the peer is null when none was found.
 */
public class PeerWrapper {
    private final PeerDescription mOriginPeer;

    public PeerWrapper(PeerDescription peer) {
        mOriginPeer = peer;
    }

    public PeerDescription getOriginPeer() {
        return mOriginPeer;
    }
}
