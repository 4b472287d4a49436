package com.vc.intent;

/**
 * Intent actions and extra keys used inside the app.
 */
public class CustomIntent {

    public static final String ACTION_CLEAR_CHAT_NOTIFICATION_ROW = "com.vc.intent.action.CLEAR_CHAT_NOTIFICATION_ROW";
    public static final String ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW = "com.vc.intent.action.CLEAR_NEW_CONTACT_NOTIFICATION_ROW";
    public static final String ACTION_START_SERVICE_FOREGROUND = "com.vc.intent.action.START_SERVICE_FOREGROUND";
    public static final String ACTION_START_SERVICE_BACKGROUND = "com.vc.intent.action.START_SERVICE_BACKGROUND";
    public static final String ACTION_OPEN_CONTACT_TAB = "com.vc.intent.action.OPEN_CONTACT_TAB";

    public static final String EXTRA_NFC_DATA = "com.vc.intent.extra.NFC_DATA";
    /**
     * The link text ExternalSchemeHelperService handles (String).
     */
    public static final String EXTRA_SCHEME_SPECIFIC_PART = "com.vc.intent.extra.SCHEME_SPECIFIC_PART";
    /**
     * How long ExternalSchemeHelperService waits for the peer, in ms (long).
     */
    public static final String EXTRA_WAIT_CALL_TIME = "com.vc.intent.extra.WAIT_CALL_TIME";
    public static final String EXTRA_PEER_ID = "com.vc.intent.extra.PEER_ID";
    public static final String EXTRA_CHAT_ID = "com.vc.intent.extra.CHAT_ID";
    /**
     * Set (boolean true) when an activity is opened from a notification.
     */
    public static final String EXTRA_NOTIFICATION = "com.vc.intent.extra.NOTIFICATION";
}
