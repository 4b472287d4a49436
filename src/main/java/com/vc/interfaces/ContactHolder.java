package com.vc.interfaces;

/**
 * Tag of a contact row view; view type 0 is a contact.
 */
public interface ContactHolder {
    int getViewType();
    String getContactId();
}
