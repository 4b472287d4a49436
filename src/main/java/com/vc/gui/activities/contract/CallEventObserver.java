package com.vc.gui.activities.contract;

/**
 * Set by the host app to handle the accept and reject buttons of the incoming call screen.
 */
@FunctionalInterface
public interface CallEventObserver {
    /**
     * @param action 0 to accept the call, 1 to reject it
     * @return what TrueConfSDK.acceptCall returns
     */
    boolean apply(int action);
}
