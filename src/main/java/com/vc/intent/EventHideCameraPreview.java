package com.vc.intent;

/**
 * Posted when the camera preview can be hidden.
 */
public class EventHideCameraPreview {
}
