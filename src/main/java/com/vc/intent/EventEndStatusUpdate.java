package com.vc.intent;

import java.util.HashMap;

/**
 * Event carrying a map of status updates.
 */
public class EventEndStatusUpdate {

    /**
     * Stored and returned as given, with no copy; null is accepted.
     */
    private final HashMap mUpdates;

    /**
     * Creates instance of EventEndStatusUpdate
     *
     * @param updates information about updates.
     */
    public EventEndStatusUpdate(HashMap updates) {
        mUpdates = updates;
    }

    /**
     * Returns the stored updates information
     *
     * @return map of updates
     */
    public HashMap getResult(){
        return mUpdates;
    }
}
