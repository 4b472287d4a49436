package com.vc.intent;

/**
 * Posted when the camera capture mode changes.
 */
public class EventCaptureModeChanged {
}
