/*
 * Event holding a peer list; getPeerList returns the same reference given to the constructor.
 */
package com.vc.intent;

import java.util.List;

public class EventPeerListUpdated {

    private List mPeerList;

    public EventPeerListUpdated(List peerList){
        mPeerList = peerList;
    }

    public List getPeerList(){
        return mPeerList;
    }
}
