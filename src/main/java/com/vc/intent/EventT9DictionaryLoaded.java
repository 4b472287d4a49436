package com.vc.intent;

/**
 * Posted when the T9 contacts dictionary is loaded.
 */
public class EventT9DictionaryLoaded {
}
