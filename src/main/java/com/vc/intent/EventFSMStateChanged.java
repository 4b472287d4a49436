package com.vc.intent;

/**
 * Posted when the engine's state changes (the numbers of JniMethodConvention.GetFSMState).
 */
public class EventFSMStateChanged {

    private final int mOldState;
    private final int mNewState;

    public EventFSMStateChanged(int oldState, int newState) {
        mOldState = oldState;
        mNewState = newState;
    }

    public int getOldState() {
        return mOldState;
    }

    public int getNewState() {
        return mNewState;
    }
}
