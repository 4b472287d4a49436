package com.vc.intent;

/**
 * Posted when a server change was asked for and the server stays the same.
 */
public class EventServerNotChanged {
}
