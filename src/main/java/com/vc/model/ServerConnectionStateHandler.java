package com.vc.model;

import android.content.Context;

import com.vc.app.App;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ServerState;
import com.vc.interfaces.IConnectionChangesHandler;

/**
 * Hands the server stored in the preferences to the engine and reads the server and login states
 * from the engine's state.
 */
public class ServerConnectionStateHandler implements IConnectionChangesHandler {
    private static final int FSM_STATE_CONNECTING = 1;
    private static final int FSM_STATE_CONNECTED = 2;
    private static final int FSM_STATE_LOGGED_IN = 3;

    /**
     * All it tells comes from the engine, so it keeps nothing of the context.
     */
    public ServerConnectionStateHandler(Context context) {
    }

    /**
     * The handler the registry runs now (its placeholder while the SDK is stopped).
     */
    public static IConnectionChangesHandler getInstance() {
        return App.getManagers().getAppLogic().getConnectionChangesHandler();
    }

    /**
     * The engine connects to the stored server; it stays when it is already connected to it.
     */
    @Override
    public void updateServerConnection() {
        App.getManagers().getAppLogic().getJniManager().ConnectService();
    }

    /**
     * The login forms start again from the states the connection has now.
     */
    @Override
    public void resetConnectionStates() {
        App.getManagers().getAppLogic().getLoginFormsStateHelper().resetFormStates();
    }

    /**
     * The engine reports no client version check, so no client counts as too old.
     */
    @Override
    public boolean isOldClient() {
        return false;
    }

    @Override
    public ServerState getServerState() {
        int state = App.getManagers().getAppLogic().getJniManager().GetFSMState();
        if (state >= FSM_STATE_CONNECTED) {
            return ServerState.CONNECTED;
        }
        return state == FSM_STATE_CONNECTING ? ServerState.CONNECTING : ServerState.DISCONNECTED;
    }

    @Override
    public AppLoginState getLoginState() {
        return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= FSM_STATE_LOGGED_IN
                ? AppLoginState.LOGGED_IN : AppLoginState.NOT_LOGGED_IN;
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
