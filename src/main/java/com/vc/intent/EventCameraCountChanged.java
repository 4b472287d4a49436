package com.vc.intent;

/**
 * Posted when no camera is found.
 */
public class EventCameraCountChanged {
}
