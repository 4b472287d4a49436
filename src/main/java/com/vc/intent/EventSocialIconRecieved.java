package com.vc.intent;

/**
 * Posted when the social network icons are received.
 */
public class EventSocialIconRecieved {
}
