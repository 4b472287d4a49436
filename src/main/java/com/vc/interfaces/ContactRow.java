package com.vc.interfaces;

import com.vc.data.contacts.PeerDescription;

/**
 * One row of a contact list. List adapters use up to 15 view types.
 */
public interface ContactRow {
    int getViewType();
    PeerDescription getPeerDesc();
}
