package com.vc.intent;

/**
 * Posted when the engine rejects camera frames, so that the camera is prepared again.
 */
public class EventHandleInvalidParams {
}
