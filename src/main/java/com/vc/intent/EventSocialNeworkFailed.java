package com.vc.intent;

/**
 * Posted when the social networks manifest or its icons could not be loaded.
 */
public class EventSocialNeworkFailed {
}
