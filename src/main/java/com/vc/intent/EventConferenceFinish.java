package com.vc.intent;

/**
 * Posted when a call or conference ends.
 */
public class EventConferenceFinish {
}
