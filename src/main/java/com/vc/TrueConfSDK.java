package com.vc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AppState;
import com.vc.data.enums.CallState;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.LogType;
import com.vc.data.enums.UserStatus;
import com.vc.data.enums.tUserPresStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.contract.CallEventObserver;
import com.vc.gui.fragments.PlaceCallFragment;
import com.vc.gui.fragments.ReceiveCallFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.Func;
import com.vc.interfaces.TrueConfListener;
import com.vc.interfaces.observer.Command;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ConferenceManager;
import com.vc.security.LightHandler;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.tasks.AppStatesExecutor;
import com.vc.utils.ExternalSchemeSpecificPartProvider;
import com.vc.utils.LibUtils;
import com.vc.utils.UserInfoProvider;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.LogsFilenameFilter;
import com.vc.utils.network.SafeIdn;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TrueConfSDK {

    private CallEventObserver callEventObserver;

    private static final String LOGS_ZIP_FILE_NAME = "logs.zip";

    /**
     * These listener lists are static, so they are shared by every caller and survive stop() and a
     * later start(). Listeners stay registered until removeTrueconfListener is called.
     */
    private static List callTrueConfCallbacks = new ArrayList();
    private static List userTrueConfCallbacks = new ArrayList();
    private static List serverTrueConfCallbacks = new ArrayList();
    private static List loginTrueConfCallbacks = new ArrayList();
    private static List chatTrueConfCallbacks = new ArrayList();


    private PreferencesManager pm;

    private WeakReference<Fragment> placeCallFragment;

    private WeakReference<Fragment> receiveCallFragment;

    private View customButton;

    private boolean isLogoutMade = false;

    private boolean isMuted = false;

    private boolean isNeedCheckPermission = true;

    private boolean clientStarted = false;


    /**
     * Holder idiom: SDK_INSTANCE is created on the first getInstance() call, and JVM class
     * initialization makes that creation happen exactly once even across threads.
     */
    static class InstanceHolder {
        static final TrueConfSDK SDK_INSTANCE = new TrueConfSDK();
    }

    private TrueConfSDK() {
    }

    public static TrueConfSDK getInstance() {
        return InstanceHolder.SDK_INSTANCE;
    }

    public Context getAppContext() {
        return App.getAppContext();
    }

    /**
     * It is starting the library logic in main thread
     * It also begins connection to TrueConf Server
     *
     * @param isNeedCheckPermission - if it true then SDK will check camera and microphone permission before start
     * @param context is an Application context
     */
    @MainThread
    public void start(Context context, boolean isNeedCheckPermission) {
        this.isNeedCheckPermission = isNeedCheckPermission;
        // clientStarted must still be false during the first startSDK call so that it runs
        // initLibs. It is set only afterwards, and from then on startSDK just updates hosts and
        // reconnects.
        startSDK(context, null);
        clientStarted = true;
    }

    /**
     * It is starting the library logic in main thread
     * It also begins connection to TrueConf Server
     *
     * @param server               - is an IP of TrueConf Server, you can set url, if your server is configured by TrueConf StreamServer Manager
     * @param isNeedCheckPermission - optional
     * @param context is an Application context
     */
    @MainThread
    public void start(Context context, String server, boolean isNeedCheckPermission) {
        this.isNeedCheckPermission = isNeedCheckPermission;
        startSDK(context, server);
        clientStarted = true;
    }

    /**
     * With this method you can send a text message. To send a public message please use an
     * empty string as a sendTo parameter
     * You can't send images and videos with this version of the library
     *
     * @param sendTo - recipient, or an empty string for a public message
     * @param messageText - text of the message
     */
    public boolean sendChatMessage(String sendTo, String messageText) {
        // A blank or whitespace-only recipient means a public message, which is accepted only in a
        // CT_MULTISTREAM conference; otherwise the method returns false without sending. A null
        // sendTo throws NullPointerException here.
        if (sendTo.trim().isEmpty()) {
            if (JniConferenceType.getCurrentType() != JniConferenceType.CT_MULTISTREAM) {
                return false;
            }
        }
        // Only an exactly empty string goes to the group chat of the current conference SID. Any
        // other value is sent as a private message.
        if (sendTo.isEmpty()) {
            return LibUtils.getInstance().sendChatGroupMessage(messageText,
                    App.getManagers().
                            getAppLogic().
                            getJniManager().
                            GetConferenceSID());
        } else {
            return LibUtils.getInstance().sendChatMessage(sendTo, messageText);
        }
    }

    /**
     * @return - true if SDK won't start before user provide required permissions
     */
    public boolean isNeedCheckPermission() {
        return this.isNeedCheckPermission;
    }

    /**
     * @return ASCII representation of domain name
     */
    @SuppressWarnings("unused")
    public String checkServer(String serverIp) {
        return SafeIdn.toASCII(serverIp);
    }

    /**
     * Set {@param serverIp} to library settings, and update connection to server
     *
     * @param serverIp - is an IP of TrueConf Server, you can set url, if your server is configured by TrueConf StreamServer Manager
     */
    public void connectToServer(String serverIp) {
        // The trimmed address is what gets stored, so "  host " is saved as "host". A null
        // serverIp throws NullPointerException.
        String ip = serverIp.trim();
        getPreferencesManager().putServerIp(ip);
        App.getManagers().getAppLogic().getConnectionChangesHandler().updateServerConnection();
        App.getManagers().getAppLogic().getLoginFormsStateHelper().setSelectServer(false);
    }

    /**
     * @param login - is TrueConf ID
     * @param password - password for account
     * @param rememberUser to save login data into library settings
     * @param enableAutoLogin to save login data into app settings
     */
    @SuppressWarnings("unused")
    public boolean loginAs(String login, String password, boolean rememberUser, boolean enableAutoLogin) {
        return LoginCallback.loginUser(login, password, rememberUser, enableAutoLogin);
    }

    /**
     * @param login - is TrueConf ID
     * @param password - password for account
     * @param enableAutoLogin to save login data into app settings
     * @param server is an IP of TrueConf Server, you can set url, if your server is configured by TrueConf StreamServer Manager
     * @param allowHttpsPrior prefer using HTTPS first, and only after - HTTP
     * @param isSaveLogin select true to save login data into library settings
     * @param isWebConfServer True if you use WebSocket TrueConf Server
     * @param friendlyName friend name
     * @param groupKey key of enterprise group
     * @param isRepeatSessionAct repeat session flag
     */
    public void scheduleLoginAs(String login, String password, boolean enableAutoLogin, String server, boolean allowHttpsPrior,
                                boolean isSaveLogin, boolean isWebConfServer, String friendlyName, String groupKey,
                                boolean isRepeatSessionAct) {
        // Login data goes through the same external-scheme service path as parseProtocolLink.
        // startService returns immediately, so this method does not wait for the login to happen.
        final String data = ExternalSchemeSpecificPartProvider.provide(
                server,
                login,
                password,
                friendlyName,
                groupKey,
                enableAutoLogin,
                allowHttpsPrior,
                isWebConfServer,
                isSaveLogin,
                isRepeatSessionAct);
        final Intent intent = ExternalSchemeHelperService.generateIntent(getAppContext(), data, 0L);
        getAppContext().startService(intent);
    }

    /**
     * Mute microphone capture
     */
    public void muteMicrophone(boolean isNeedToMute) {
        App.getManagers().getHardware().getAudio().muteRecorder(isNeedToMute);
        // isMuted only records what was last requested through this method. It starts as false and
        // is not read back from the recorder, unlike cameraMuted, which queries the video hardware
        // each time.
        this.isMuted = isNeedToMute;
    }

    /**
     * Mute camera video capture
     */
    public void muteCamera(boolean isNeedToMute) {
        App.getManagers().getHardware().getVideo().setCameraState(!isNeedToMute, true);
    }

    /**
     * @return true if microphone capture is muted
     */
    public boolean microphoneMuted() {
        return isMuted;
    }

    /**
     * @return true if camera video capture is muted
     */
    public boolean cameraMuted() {
        // Reflects the live camera state, so it also changes when the camera is toggled outside
        // muteCamera.
        return App.getManagers().getHardware().getVideo().isCameraEnabled() == false;
    }

    /**
     * Parses provided link.
     *
     * @param protocolLink a provided link by user
     */
    public void parseProtocolLink(String protocolLink) {
        App.getAppContext().startService(ExternalSchemeHelperService.generateIntent(App.getAppContext(),
            protocolLink, 0L));
    }

    /**
     * @return current user presence status information
     */
    public tUserPresStatus getUserStatus(String userName) {
        UserStatus userStatus = UserStatus.getType(MyProfile.getContacts().getPeerStatus(userName));

        // UNDEFINED and any unlisted UserStatus both map to userUndef.
        switch (userStatus) {
            case UNDEFINED:
                return tUserPresStatus.userUndef;
            case ONLINE:
                return tUserPresStatus.userOnline;
            case BUSY:
                return tUserPresStatus.userBusy;
            case LOGOFF:
                return tUserPresStatus.userOffline;
            case INVALID:
                return tUserPresStatus.userUnknown;
            case PUBLIC:
                return tUserPresStatus.userBusy1;
            case VIP_PUBLIC:
                return tUserPresStatus.userBusy2;
            case MULTIHOST:
                return tUserPresStatus.userBusy3;
            default:
                return tUserPresStatus.userUndef;
        }
    }

    /**
     * By this method library logic set PlaceCallFragment that will be used later
     * with method getPlaceCallFragment
     *
     * @param fragment - usually is not null if you want to change PlaceCallFragment
     *                 See method getPlaceCallFragment
     */
    public void setPlaceCallFragment(@Nullable Fragment fragment) {
        // Null is ignored, so a fragment set earlier cannot be cleared through this setter. Only a
        // weak reference is kept, so the caller must hold the fragment for it to be used.
        if (fragment != null) {
            this.placeCallFragment = new WeakReference<>(fragment);
        }
    }

    /**
     * @return PlaceCallFragment when user will place a call
     */
    public Fragment getPlaceCallFragment() {
        // If nothing was set or the fragment was collected, a new default PlaceCallFragment is
        // returned on every call, never a cached one.
        if (this.placeCallFragment == null || this.placeCallFragment.get() == null) {
            return new PlaceCallFragment();
        }
        return this.placeCallFragment.get();
    }

    /**
     * By this method library logic set ReceiveCallFragment that will be used later
     * with method getReceiveCallFragment
     *
     * @param fragment - usually is not null if you want to change ReceiveCallFragment
     *                 See method getReceiveCallFragment
     */
    public void setReceiveCallFragment(@Nullable Fragment fragment) {
        // Null is ignored and only a weak reference is kept, as with setPlaceCallFragment.
        if (fragment != null) {
            this.receiveCallFragment = new WeakReference<>(fragment);
        }
    }

    /**
     * @return ReceiveCallFragment when user receive a call
     */
    public Fragment getReceiveCallFragment() {
        // Falls back to a fresh ReceiveCallFragment on every call when no live custom fragment
        // exists.
        if (this.receiveCallFragment == null || this.receiveCallFragment.get() == null) {
            return new ReceiveCallFragment();
        }
        return this.receiveCallFragment.get();
    }

    /**
     * Adds custom button to InCallFragment or PlaceCallFragment
     *
     * @param button that user will add to PlaceCallFragment or InCallFragment
     */
    public void addCustomButton(View button) {
        // Null is ignored, so an earlier button stays in place. The button is held by a strong
        // reference, and stop() does not clear it.
        if (button != null) {
            this.customButton = button;
        }
    }

    /**
     * @return user custom button than you can add to PlaceCallFragment or InCallFragment using
     * addCustomButton method
     */
    @Nullable
    public View obtainCustomButton() {
        return this.customButton;
    }

    /**
     * Set listener for accept and reject buttons state in ReceiveCallFragment
     *
     * @param callEventObserver - object that will be applied to "Accept" or "Reject" buttons click
     */
    public void provideCallEventObserver(CallEventObserver callEventObserver) {
        this.callEventObserver = callEventObserver;
    }

    /**
     * Removes the observer set by provideCallEventObserver
     */
    public void unbindCallEventObserver() {
        this.callEventObserver = null;
    }

    /**
     * @param isChecked - true to accept the call, false to reject it
     * @return false if no observer is set, otherwise the result of the observer
     */
    public boolean acceptCall(boolean isChecked) {
        if (this.callEventObserver == null) {
            return false;
        }
        // The observer receives the inverse of the flag: isChecked true passes 0 and false passes
        // 1.
        return this.callEventObserver.apply(!isChecked ? 1 : 0);
    }

    /**
     * Terminates the current conference or call
     */
    public boolean hangup() {
        // Inside a conference the native hangup gets true; in any other call state it gets false.
        if (App.getManagers().getAppLogic().getConferenceManager().getCallState() == CallState.CONFERENCE) {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(true);
        } else {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(false);
        }
    }

    /**
     * Terminates the current conference or call
     * @param allowUndoRedirectedCall passed to the native hangup only while in a conference
     */
    public boolean hangup(boolean allowUndoRedirectedCall) {
        // allowUndoRedirectedCall only has an effect in CONFERENCE state. Outside it the native
        // hangup always gets false.
        if (App.getManagers().getAppLogic().getConferenceManager().getCallState() == CallState.CONFERENCE) {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(allowUndoRedirectedCall);
        } else {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(false);
        }
    }

    /**
     * Start logging
     *
     * @see #stopSavingLogs
     */
    public void startSavingLogs() {
        // The preference is written first so that startSDK turns logging back on at the next
        // start.
        getPreferencesManager().putSaveSystemLog(true);
        // A fresh log file is prepared before logcat starts writing.
        App.getManagers().getUtils().getLogcat().prepareNewLogFile();
        App.getManagers().getUtils().getLogcat().start(null);
        JniMethodConvention jniManager = App.getManagers().getAppLogic().getJniManager();
        jniManager.FileLogSetLevels(LogType.ANDROID_LOG_DEFAULT.toInt(), LogType.ANDROID_LOG_DEBUG.toInt());
    }

    /**
     * Stop logging
     *
     * @see #startSavingLogs
     */
    public void stopSavingLogs() {
        getPreferencesManager().putSaveSystemLog(false);
        // Logcat is stopped before collecting, so the zip is built from files that are no longer
        // being written. The zip is created under LOGS_ZIP_FILE_NAME and then copied out by that
        // same name.
        App.getManagers().getUtils().getLogcat().stop();
        AppFilesHelper.collectFiles(LOGS_ZIP_FILE_NAME, new LogsFilenameFilter(), null);
        AppFilesHelper.copyToExternalStorageFromCache(new String[]{LOGS_ZIP_FILE_NAME});
        JniMethodConvention jniManager = App.getManagers().getAppLogic().getJniManager();
        // Both native file log levels go back to the JNILIB default that startSavingLogs raised.
        jniManager.FileLogSetLevels(LogType.JNILIB_LOG_DEFAULT.toInt(), LogType.JNILIB_LOG_DEFAULT.toInt());
    }

    /**
     * @return true if user logged in TrueConf Server
     */
    public boolean isLoggedIn() {
        return UserInfoProvider.isLoggedIn();
    }

    /**
     * @return true if server connection is established
     */
    public boolean isConnectedToServer() {
        return UserInfoProvider.isConnectedToServer();
    }

    /**
     * @return true if user is in any call
     */
    public boolean isInConference() {
        // Only native FSM state values of 5 and above count as being in a call.
        return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 5;
    }

    /**
     * @return user ID for a login
     */
    public String getMyId() {
        return UserInfoProvider.getMyId();
    }

    /**
     * @return the name displayed in the call and next to the avatar if the name is empty
     */
    public String getMyName() {
        return UserInfoProvider.getDisplayName();
    }

    /**
     * Call to peer by peer Id
     *
     * @param callTo peer Id to call
     * @return true if call was started in Native successfully
     */
    public boolean callTo(String callTo) {
        return ContactActions.makeCall(App.getAppContext(), callTo, false, false);
    }

    /**
     * Join conference
     *
     * @param join where conferenceId is url to call
     * @return true if conference was joined successfully
     */
    public boolean joinConf(String join) {
        return ContactActions.makeCall(App.getAppContext(), join, false, true);
    }

    /**
     * When someone made the recording request function can decide if it want to be recorded or not
     * 
     * @param isAccept if true the record request is accepted, otherwise it is rejected
     * @param userName name of the requester
     */
    public void acceptRecord(boolean isAccept, String userName) {

        if (!isAccept) {
            App.getManagers().getAppLogic().getJniManager().RejectRecordRequest(userName);
        } else {
            App.getManagers().getAppLogic().getJniManager().AcceptRecordRequest(userName);
        }
    }

    /**
     * @param trueConfListener callback of trueconf to add
     */
    public void addTrueconfListener(@NonNull Object trueConfListener) {
        // An object implementing several callback interfaces is added to each matching list. The
        // contains check keeps the same listener from being added twice to one list. An object
        // matching none of the interfaces is silently ignored.
        if (trueConfListener instanceof TrueConfListener.UserStatusEventsCallback &&
                !userTrueConfCallbacks.contains(trueConfListener)) {
            userTrueConfCallbacks.add(trueConfListener);
        }
        if (trueConfListener instanceof TrueConfListener.ConferenceEventsCallback &&
                !callTrueConfCallbacks.contains(trueConfListener)) {
            callTrueConfCallbacks.add(trueConfListener);
        }
        if (trueConfListener instanceof TrueConfListener.LoginEventsCallback &&
                !loginTrueConfCallbacks.contains(trueConfListener)) {
            loginTrueConfCallbacks.add(trueConfListener);
        }
        if (trueConfListener instanceof TrueConfListener.ServerStatusEventsCallback &&
                !serverTrueConfCallbacks.contains(trueConfListener)) {
            serverTrueConfCallbacks.add(trueConfListener);
        }
        if (trueConfListener instanceof TrueConfListener.ChatEventsCallback &&
                !chatTrueConfCallbacks.contains(trueConfListener)) {
            chatTrueConfCallbacks.add(trueConfListener);
        }
    }

    /**
     * @param trueConfListener callback of trueconf to remove from collection
     */
    public void removeTrueconfListener(@NonNull Object trueConfListener) {
        // remove() drops the first element equal to the listener and does nothing if it is absent.
        if (trueConfListener instanceof TrueConfListener.UserStatusEventsCallback) {
            userTrueConfCallbacks.remove(trueConfListener);
        }
        if (trueConfListener instanceof TrueConfListener.ConferenceEventsCallback) {
            callTrueConfCallbacks.remove(trueConfListener);
        }
        if (trueConfListener instanceof TrueConfListener.LoginEventsCallback) {
            loginTrueConfCallbacks.remove(trueConfListener);
        }
        if (trueConfListener instanceof TrueConfListener.ServerStatusEventsCallback) {
            serverTrueConfCallbacks.remove(trueConfListener);
        }
        if (trueConfListener instanceof TrueConfListener.ChatEventsCallback) {
            chatTrueConfCallbacks.remove(trueConfListener);
        }
    }

    /**
     * invokes onUserStatusUpdate callback for TrueConf events
     * @param userName string to send to callback
     */
    @SuppressWarnings("unused")
    public void userStatusChanged(String userName) {
        // Status is looked up again for each listener during notification.
        applyFunctionForUserStatus(function -> {
            TrueConfListener.UserStatusEventsCallback userStatusEventsCallback =
                    (TrueConfListener.UserStatusEventsCallback) function;
            userStatusEventsCallback.onUserStatusUpdate(userName, getUserStatus(userName));
        });
    }

    /**
     * invokes onConferenceStart callback for TrueConf events
     */
    public void startConference() {
        applyFunctionForCall(function -> {
            TrueConfListener.ConferenceEventsCallback conferenceEventsCallback =
                    (TrueConfListener.ConferenceEventsCallback) function;
            conferenceEventsCallback.onConferenceStart();
        });
    }

    /**
     * invokes onConferenceEnd callback for TrueConf events
     */
    public void endConference() {
        applyFunctionForCall(function -> {
            TrueConfListener.ConferenceEventsCallback conferenceEventsCallback =
                    (TrueConfListener.ConferenceEventsCallback) function;
            conferenceEventsCallback.onConferenceEnd();
        });
    }

    /**
     * invokes onAccept callback for TrueConf events
     * @param userName is user ID for a login
     */
    public void onAccept(String userName) {
        // The display name is resolved separately for each listener.
        applyFunctionForCall(function -> {
            TrueConfListener.ConferenceEventsCallback conferenceEventsCallback =
                    (TrueConfListener.ConferenceEventsCallback) function;
            conferenceEventsCallback.onAccept(userName, obtainDisplayName(userName));
        });
    }

    /**
     * if user reject the conference userName value will be sent to callback
     * @param userName is user ID for a login
     */
    public void reject(String userName) {
        applyFunctionForCall(function -> {
            TrueConfListener.ConferenceEventsCallback conferenceEventsCallback =
                    (TrueConfListener.ConferenceEventsCallback) function;
            conferenceEventsCallback.onReject(userName, obtainDisplayName(userName));
        });
    }

    /**
     * @param userName is user ID for a login
     */
    public void recordRequest(String userName) {
        applyFunctionForCall(function -> {
            TrueConfListener.ConferenceEventsCallback conferenceEventsCallback =
                    (TrueConfListener.ConferenceEventsCallback) function;
            conferenceEventsCallback.onRecordRequest(userName, obtainDisplayName(userName));
        });
    }

    /**
     * @param userName is user ID for a login
     */
    public void rejectByTimeout(String userName) {
        applyFunctionForCall(function -> {
            TrueConfListener.ConferenceEventsCallback conferenceEventsCallback =
                    (TrueConfListener.ConferenceEventsCallback) function;
            conferenceEventsCallback.onRejectTimeout(userName, obtainDisplayName(userName));
        });
    }

    /**
     * @param userName is user ID for a login
     */
    @SuppressWarnings("unused")
    public void onInvite(String userName) {
        applyFunctionForCall(function -> {
            TrueConfListener.ConferenceEventsCallback conferenceEventsCallback =
                    (TrueConfListener.ConferenceEventsCallback) function;
            conferenceEventsCallback.onInvite(userName, obtainDisplayName(userName));
        });
    }

    /**
     * @param success show if user successfully logged in TrueConf Server
     * @param userName is user ID for a login
     */
    public void onLogin(boolean success, String userName) {
        applyFunctionForLogin(function -> {
            TrueConfListener.LoginEventsCallback loginEventsCallback =
                    (TrueConfListener.LoginEventsCallback) function;
            loginEventsCallback.onLogin(success, userName);
        });
        // Cleared after notifying, so that the next onLogout is delivered again.
        isLogoutMade = false;
    }

    /**
     * invokes onLogout callback for TrueConf events
     */
    public void onLogout() {
        // onLogout is delivered at most once between logins. Repeated calls are ignored until
        // onLogin clears the flag. The flag starts false, so the first logout is delivered even
        // without a prior login.
        if (isLogoutMade) {
            return;
        }
        applyFunctionForLogin(function -> {
            TrueConfListener.LoginEventsCallback loginEventsCallback =
                    (TrueConfListener.LoginEventsCallback) function;
            loginEventsCallback.onLogout();
        });
        isLogoutMade = true;
    }

    /**
     * invokes onServerStateChanged callback for TrueConf events
     */
    @SuppressWarnings("unused")
    public void serverStateChanged() {
        applyFunctionForServerStatus(function -> {
            TrueConfListener.ServerStatusEventsCallback serverStatusEventsCallback =
                    (TrueConfListener.ServerStatusEventsCallback) function;
            serverStatusEventsCallback.onServerStateChanged();
        });
    }
    /**
     * Processing a server status: passes the values to onServerStatus callback for TrueConf events
     */
    public void onServerStatus(boolean primaryServerAvailable, String currentServerAvailable, int redirectedServerAvailable) {
        applyFunctionForServerStatus(function -> {
            TrueConfListener.ServerStatusEventsCallback serverStatusEventsCallback =
                    (TrueConfListener.ServerStatusEventsCallback) function;
            serverStatusEventsCallback.onServerStatus(primaryServerAvailable, currentServerAvailable, redirectedServerAvailable);
        });
    }

    /**
     * Processing a chat message: passes the values to onChatMessageReceived callback for TrueConf events
     */
    public void onChatMessageReceived(String currentUser, String chatMessageUser, String nickName, String chatMessage) {
        applyFunctionForChat(function -> {
            TrueConfListener.ChatEventsCallback chatEventsCallback =
                    (TrueConfListener.ChatEventsCallback) function;
            chatEventsCallback.onChatMessageReceived(currentUser, chatMessageUser, nickName, chatMessage);
        });
    }

    /**
     * The method is full SDK state resetting, after it you should clear all links to objects
     * After call this, you should call {@link #start(Context, boolean)} or {@link #start(Context, String, boolean)}
     */
    @MainThread
    public void stop() {
        // Order: native file log is closed, then the app-state stop runs, then local references
        // are dropped. clientStarted goes false last, so the next start() fully re-initializes.
        App.getManagers().getAppLogic().getJniManager().FileLogClose();
        AppStatesExecutor.getInstance().runStop(new AtomicReference(AppState.NORMAL));
        unbind();
        clientStarted = false;
    }

    /**
     * The method used for logout of current user
     * @return true if logout was started in Native successfully
     */
    public boolean logout() {
        return LibUtils.getInstance().logOut(false);
    }

    private void startSDK(Context context, String server) {
        Log.e("TrueConfSDK", "version :1.3.3.79");
        // The first start creates the ConferenceManager and initializes the libraries. Later
        // starts, until stop() clears clientStarted, only apply the new hosts and reconnect.
        if (!isClientStarted()) {
            new ConferenceManager();
            initLibs(context);
            App.setHosts(server);
        } else {
            App.setHosts(server);
            App.connectToServer();
        }

        // The save-logs flag is persisted by startSavingLogs, so logging that was on before
        // resumes automatically on every start.
        if (getPreferencesManager().isSaveSystemLog()) {
            startSavingLogs();
        }
    }

    private void initLibs(final Context context) {
        // Assigned first, because getPreferencesManager below builds its PreferencesManager from
        // App.getAppContext().
        App.AppContext = context;
        App.handler = new LightHandler();

        Command initFinishCommand = () ->
                AppStatesExecutor.getInstance().runInit(new AtomicReference(AppState.INIT));

        getPreferencesManager().updatePreferences();

        // runInit runs only after the preferences have been refreshed.
        initFinishCommand.execute();
    }

    private static Pair getCustomNativeLibs() {
        File libPrefix = new File(getInstance().getAppContext().getApplicationInfo().dataDir, "lib");
        File armeabi = new File(libPrefix, "libTrueConf.so");
        File arm64 = new File(libPrefix, "arm64/libTrueConf.so");
        return new Pair(armeabi, arm64);
    }


    /**
     * Created lazily. unbind() nulls the field, so the first use after stop() builds a new
     * PreferencesManager from the current application context.
     */
    private PreferencesManager getPreferencesManager() {
        if (this.pm == null) {
            this.pm = new PreferencesManager(App.getAppContext());
        }

        return this.pm;
    }

    private void applyFunctionForUserStatus(Func func) {
        // Listeners are called synchronously on the caller's thread, in registration order, and
        // null entries are skipped. An exception from one listener stops the rest. A listener that
        // adds or removes listeners during notification makes this iteration throw
        // ConcurrentModificationException.
        for (Object serviceListener : userTrueConfCallbacks) {
            if (serviceListener == null) {
                continue;
            }
            func.apply(serviceListener);
        }
    }

    private void applyFunctionForLogin(Func func) {
        for (Object serviceListener : loginTrueConfCallbacks) {
            if (serviceListener == null) {
                continue;
            }
            func.apply(serviceListener);
        }
    }

    private void applyFunctionForServerStatus(Func func) {
        for (Object serviceListener : serverTrueConfCallbacks) {
            if (serviceListener == null) {
                continue;
            }
            func.apply(serviceListener);
        }
    }

    private void applyFunctionForChat(Func func) {
        for (Object serviceListener : chatTrueConfCallbacks) {
            if (serviceListener == null) {
                continue;
            }
            func.apply(serviceListener);
        }
    }

    private void applyFunctionForCall(Func func) {
        for (Object serviceListener : callTrueConfCallbacks) {
            if (serviceListener == null) {
                continue;
            }
            func.apply(serviceListener);
        }
    }

    private String obtainDisplayName(String username) {
        return LibUtils.getInstance().getDisplayName(username);
    }

    /**
     * Only the call event observer and the preferences manager are released here. Listeners, the
     * custom button and the fragment references are kept.
     */
    private void unbind() {
        unbindCallEventObserver();
        this.pm = null;
    }

    public LightHandler getHandler() {
        // Returns a new LightHandler on every call, not the one that initLibs stores in
        // App.handler.
        return new LightHandler();
    }

    public boolean isClientStarted() {
        return clientStarted;
    }
}
