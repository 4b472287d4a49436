package com.vc.intent;

/**
 * Posted when the camera is turned on or off.
 */
public class EventCameraStateChanged {
}
