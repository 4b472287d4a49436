package com.vc.intent;

import com.vc.data.enums.CallState;

/**
 * Posted by the conference manager when its call state changes; the call screen follows it.
 */
public class EventCallStateChanged {

    private final CallState mCallState;

    public EventCallStateChanged(CallState callState) {
        mCallState = callState;
    }

    public CallState getCallState() {
        return mCallState;
    }
}
