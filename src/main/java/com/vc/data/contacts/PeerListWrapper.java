package com.vc.data.contacts;

import java.util.ArrayList;

/**
 * Result of a contact list query: a list of copies, so the caller may change and sort it freely.
 */
public class PeerListWrapper {
    private final ArrayList<PeerDescription> mPeerList;

    public PeerListWrapper(ArrayList<PeerDescription> peerList) {
        mPeerList = peerList;
    }

    public ArrayList<PeerDescription> getPeerList() {
        return mPeerList;
    }
}
