package com.vc.tasks;

import android.content.Context;
import android.content.Intent;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.AppState;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.PermissionActivity;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ActivitySwitcher;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Takes the app from one run state to another: the managers the state runs, the state App keeps,
 * and the first connection.
 */
public class AppStatesExecutor {
    private static final int FSM_STATE_NOT_CONNECTED = 0;

    private static final AppStatesExecutor INSTANCE = new AppStatesExecutor();

    private AppStatesExecutor() {
    }

    public static AppStatesExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the managers (after the device preset they read is loaded) and hands the codecs to the
     * engine. The connection is made once the caller has set the hosts (posted to the main
     * thread, dropped if the SDK was stopped meanwhile), after the camera and microphone are
     * granted when the SDK is to check them.
     *
     * @param state the state the app leaves; it holds NORMAL afterwards
     */
    public void runInit(AtomicReference<AppState> state) {
        new App().initDeviceInfo();
        moveTo(state, AppState.NORMAL);
        App.getManagers().getAppLogic().getCodecManager().inquiryInstalledCodecList();

        App.getHandler().post(() -> {
            Context context = App.getAppContext();
            if (!TrueConfSDK.getInstance().isClientStarted()) {
                return;
            }
            if (TrueConfSDK.getInstance().isNeedCheckPermission() && !PermissionActivity.isGranted(context)) {
                Intent intent = new Intent(context, App.getActivity(ActivitySwitcher.ActivityType.PERMISSIONS));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                runConnect();
            }
        });
    }

    /**
     * Connects to the first of the hosts the SDK was started with; without hosts the engine
     * connects to the server it used last, if there is one.
     */
    public void runConnect() {
        App.connectToServer();
        JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
        if (jni.GetFSMState() == FSM_STATE_NOT_CONNECTED
                && !new PreferencesManager(App.getAppContext()).getServerIp().isEmpty()) {
            jni.ConnectLast();
        }
    }

    /**
     * Stops the managers; the registry holds placeholders afterwards.
     *
     * @param state the state the app leaves; it holds SUSPENDED afterwards
     */
    public void runStop(AtomicReference<AppState> state) {
        moveTo(state, AppState.SUSPENDED);
    }

    private static void moveTo(AtomicReference<AppState> state, AppState newState) {
        App.getManagers().updateState(state.get(), newState);
        state.set(newState);
        App.getAppState().set(newState);
    }
}
