package com.vc.intent;

/**
 * Posted when a scheduled batch of status updates has been handled.
 */
public class EventScheduledFutureCompleted {
}
