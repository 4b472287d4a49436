package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.interfaces.ContactRow;

/**
 * Address-book row: one contact, with the text of its last activity and an extra line.
 */
public class ContactAbRow implements ContactRow {
    /**
     * The view type of a contact row (ContactHolder.getViewType gives the same for its view).
     */
    public static final int VIEW_TYPE = 0;

    private final PeerDescription mPeerDesc;
    private final String mLastActivity;
    private final String mExtra;

    public ContactAbRow(PeerDescription peerDesc, String lastActivity, String extra) {
        mPeerDesc = peerDesc;
        mLastActivity = lastActivity;
        mExtra = extra;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public PeerDescription getPeerDesc() {
        return mPeerDesc;
    }
}
