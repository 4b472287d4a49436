package com.vc.security;

import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ServerState;
import com.vc.interfaces.IConnectionChangesHandler;

/**
 * This placeholder is installed while the server connection slot is not running. It sends
 * nothing to the engine and reports the server as disconnected.
 */
public class ConnectionChangesHandlerFake implements IConnectionChangesHandler {
    @Override
    public void updateServerConnection() {

    }

    @Override
    public void resetConnectionStates() {

    }

    @Override
    public boolean isOldClient() {
        return false;
    }

    @Override
    public ServerState getServerState() {
        return ServerState.DISCONNECTED;
    }

    @Override
    public AppLoginState getLoginState() {
        return AppLoginState.NOT_LOGGED_IN;
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }
}
