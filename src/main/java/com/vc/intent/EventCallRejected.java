package com.vc.intent;

/**
 * Posted when the peer rejects the call.
 */
public class EventCallRejected {
}
