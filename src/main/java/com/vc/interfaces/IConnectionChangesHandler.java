package com.vc.interfaces;

import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ServerState;

/**
 * Applies the stored server address to the engine and tracks the server and login states.
 */
public interface IConnectionChangesHandler extends IManagers {
    void updateServerConnection();
    void resetConnectionStates();
    boolean isOldClient();
    ServerState getServerState();
    AppLoginState getLoginState();
}
