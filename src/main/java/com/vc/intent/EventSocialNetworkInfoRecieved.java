package com.vc.intent;

/**
 * Posted when the social networks manifest is received.
 */
public class EventSocialNetworkInfoRecieved {
}
