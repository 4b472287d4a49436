package com.vc.intent;

/**
 * Posted when the user is logged out.
 */
public class EventLogout {
}
