/*
 * Decides which login screen state the UI should show. The inputs are whether the profile is
 * authorized, whether the network is reachable, the server connection state and a select-server
 * flag. getState gathers these inputs from the app managers and downgrades CONNECTED to CONNECTING
 * while the native client state machine is below 2. It returns early on DISCONNECTED; otherwise it
 * calls LogginFormsStates.getNewState, a transition table keyed by the previous state. That
 * previous state is one static AtomicReference inside the enum, shared by every caller and put
 * back to IDLE only by resetFormStates. getInstance returns a single instance created on first use
 * through the holder idiom.
 */
package com.vc.model;

import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ServerState;
import com.vc.interfaces.ILoginFormsStateHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LoginFormsStateHelper implements ILoginFormsStateHelper {
    private final static String TAG = "LoginFormsStateHelper";

    /**
     * The screen states the transition table moves between; IDLE is both the starting value and
     * the value restored by resetFormStates.
     */
    public enum LogginFormsStates {
        IDLE,

        NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE,
        NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED,

        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED,
        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED,
        NOT_LOGGED_IN_SELECT_SERVER,
        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED,

        LOGGED_IN;

        /**
         * Last computed state, kept across calls: getNewState reads it to choose a branch, may
         * overwrite it, and returns it.
         */
        private static final AtomicReference<LogginFormsStates> state = new AtomicReference<>(IDLE);

        /**
         * Most branches test in the same order: logged in and CONNECTED gives LOGGED_IN, offline
         * gives the offline fake splash, the select-server flag gives NOT_LOGGED_IN_SELECT_SERVER,
         * and otherwise serverState picks the form. A server state a branch does not list leaves
         * the stored state unchanged. The exceptions are noted at each branch.
         */
        private static LogginFormsStates getNewState(boolean loggedIn, boolean online, ServerState serverState, boolean selectServer) {
            switch (state.get()) {
                case IDLE:
                    if (loggedIn && serverState == ServerState.CONNECTED) {
                        state.set(LOGGED_IN);
                        break;
                    }

                    if (!online) {
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                        break;
                    }

                    if (selectServer) {
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                        break;
                    }

                    // From IDLE, a server state other than DISCONNECTED or CONNECTED keeps IDLE.
                    // Example: online, not logged in, no server selection, CONNECTING returns
                    // IDLE.
                    switch (serverState) {
                        case DISCONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                            break;
                        case CONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                            break;
                    }
                    break;

                //from NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE
                case NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE: {
                    if (loggedIn && serverState == ServerState.CONNECTED) {
                        state.set(LOGGED_IN);
                        break;
                    }

                    // While offline this state holds itself rather than being set again.
                    if (!online) {
                        break;
                    }

                    if (selectServer) {
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                        break;
                    }

                    // online goto NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED;
                    switch (serverState) {
                        // CONNECTING moves from the offline splash to the online splash that is
                        // still waiting for a connection.
                        case CONNECTING: {
                            state.set(NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED);
                        }
                        break;
                        case DISCONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                            break;
                        case CONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                            break;
                    }
                }
                break;
                case NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED: {
                    if (loggedIn && serverState == ServerState.CONNECTED) {
                        state.set(LOGGED_IN);
                        break;
                    }

                    if (!online) {
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                        break;
                    }

                    if (selectServer) {
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                        break;
                    }

                    // CONNECTING is not listed here, so the online splash holds while the
                    // connection is still being made.
                    switch (serverState) {
                        case DISCONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                            break;
                        case CONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                            break;
                    }
                }
                break;

                case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED: {
                    if (loggedIn && serverState == ServerState.CONNECTED) {
                        state.set(LOGGED_IN);
                        break;
                    }

                    if (!online) {
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                        break;
                    }

                    if (selectServer) {
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                        break;
                    }

                    // CONNECTING sets the state to the same value, keeping the not-connected form.
                    switch (serverState) {
                        case CONNECTING: {
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                        }
                        break;
                        case DISCONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                            break;
                        case CONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                            break;
                    }
                }
                break;
                case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED: {
                    if (loggedIn && serverState == ServerState.CONNECTED) {
                        state.set(LOGGED_IN);
                        break;
                    }

                    if (!online) {
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                        break;
                    }

                    if (!online) {
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                        break;
                    }

                    if (selectServer) {
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                        break;
                    }

                    // DISCONNECTED is not listed here; getState returns earlier for it anyway.
                    switch (serverState) {
                        case CONNECTING: {
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                        }
                        break;
                        case CONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                            break;
                    }
                }
                break;
                case NOT_LOGGED_IN_SELECT_SERVER: {
                    if (loggedIn && serverState == ServerState.CONNECTED) {
                        state.set(LOGGED_IN);
                        break;
                    }

                    if (!online) {
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                        break;
                    }

                    // Once in server selection, the flag keeps the state there until it is
                    // cleared.
                    if (selectServer) {
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                        break;
                    }

                    // After the flag is cleared, CONNECTING keeps the selection state, and only
                    // CONNECTED or DISCONNECTED leave it.
                    switch (serverState) {
                        case CONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                            break;
                        case DISCONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                            break;
                    }
                }
                break;

                case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED:
                    // Unlike the other branches, being logged in and connected does not move to
                    // LOGGED_IN from here; the state stays on the disconnected form.
                    if (loggedIn && serverState == ServerState.CONNECTED) {
                        break;
                    }

                    if (!online) {
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                        break;
                    }

                    if (selectServer) {
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                        break;
                    }

                    switch (serverState) {
                        case CONNECTING:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                            break;
                        case CONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                            break;
                        case DISCONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                            break;
                    }
                    break;

                //from LOGGED_IN
                case LOGGED_IN:
                    // Staying logged in and connected sets LOGGED_IN again, so the state is
                    // unchanged.
                    if (loggedIn && serverState == ServerState.CONNECTED) {
                        state.set(LOGGED_IN);
                        break;
                    }

                    if (!online) {
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                        break;
                    }

                    // When no longer logged in and connected but still online, the select-server
                    // flag holds LOGGED_IN instead of opening server selection.
                    if (selectServer) {
                        break;
                    }

                    switch (serverState) {
                        case CONNECTING:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                            break;
                        case CONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                            break;
                        case DISCONNECTED:
                            state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                            break;
                    }
                    break;
            }
            return state.get();
        }
    }

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily
     * without explicit locking.
     */
    public static LoginFormsStateHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private static class SingletonHolder {
        public static final LoginFormsStateHelper HOLDER_INSTANCE = new LoginFormsStateHelper();
    }

    /**
     * Read on every getState call and passed to the transition table as selectServer.
     */
    private final AtomicBoolean mSelectServer = new AtomicBoolean(false);

    /**
     * The configure, start and stop lifecycle methods do nothing.
     */
    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void setSelectServer(boolean selectServer) {
        mSelectServer.set(selectServer);
    }

    @Override
    public void resetFormStates() {
        // The next getState call then runs the IDLE transitions, as on a fresh start.
        LogginFormsStates.state.set(LogginFormsStates.IDLE);
    }

    @Override
    public LogginFormsStates getState() {
        // All inputs are sampled fresh on each call; nothing here caches them.
        boolean loggedIn = MyProfile.isAuthorized();
        boolean online = App.getManagers().getAppLogic().getCheckNetworkHelper().isInInet();
        ServerState serverState = App.getManagers().getAppLogic().getConnectionChangesHandler().getServerState();
        if (App.getConfig().isShowLoginFormsSwitchState) {
            Log.e(TAG, "getState loggedIn=" + loggedIn + " online = " + online + " serverState = " + serverState + " selectServer = " + mSelectServer.get());
        }

        if (serverState == ServerState.CONNECTED) { //check client state
            // Example: a CONNECTED server with FSM state 1 is treated as CONNECTING, so a
            // logged-in user in IDLE stays IDLE rather than reaching LOGGED_IN.
            int state = App.getManagers().getAppLogic().getJniManager().GetFSMState();
            // client FSM below state 2 is treated as still connecting
            if (state < 2) {
                serverState = ServerState.CONNECTING;
            }
        } else if (serverState == ServerState.DISCONNECTED) {
            // The state is returned without calling getNewState, so the stored state is left as it
            // was and the next call that is not disconnected moves on from it.
            return LogginFormsStates.NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED;
        }

        // Only here is the stored state advanced, using the possibly downgraded serverState.
        return LogginFormsStates.getNewState(loggedIn, online, serverState, mSelectServer.get());
    }

    @Override
    protected void finalize() throws Throwable {
        // Only delegates to the superclass finalizer and adds no cleanup.
        super.finalize();
    }


}
