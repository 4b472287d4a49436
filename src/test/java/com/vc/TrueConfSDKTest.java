package com.vc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.vc.app.App;
import com.vc.data.enums.AppState;
import com.vc.data.enums.LogType;
import com.vc.data.enums.tUserPresStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.PermissionActivity;
import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.interfaces.TrueConfListener;
import com.vc.jnilib.JniMethods;
import com.vc.model.LoginFormsStateHelper.LogginFormsStates;
import com.vc.model.NetworkStateHandler;
import com.vc.model.ServerConnectionStateHandler;
import com.vc.security.ConnectionChangesHandlerFake;
import com.vc.security.ManagersStorage;
import com.vc.security.NotificationsStorageFake;
import com.vc.utils.log.LogcatHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The facade as an app calls it, against the engine stand-in at localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class TrueConfSDKTest {
    private final TrueConfSDK sdk = TrueConfSDK.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder events = new Recorder();

    @Before
    public void setUp() {
        JniMethods.Server.reset();
        sdk.addTrueconfListener(events);
    }

    @After
    public void tearDown() {
        sdk.removeTrueconfListener(events);
        if (sdk.isClientStarted()) {
            sdk.stop();
        }
        idle();
        JniMethods.Server.reset();
    }

    @Test
    public void startConnectsToTheFirstHostAndStopReturnsThePlaceholders() {
        sdk.start(app, "localhost,127.0.0.1", false);
        idle();
        assertTrue(sdk.isClientStarted());
        assertEquals("localhost", serverIp());
        assertTrue(sdk.isConnectedToServer());
        assertTrue(events.log.contains("serverStateChanged"));
        assertTrue(events.log.contains("serverStatus true localhost 0"));
        assertTrue(App.getManagers().getAppLogic().getConnectionChangesHandler() instanceof ServerConnectionStateHandler);

        sdk.stop();
        assertFalse(sdk.isClientStarted());
        assertFalse(sdk.isConnectedToServer());
        assertTrue(App.getManagers().getAppLogic().getConnectionChangesHandler() instanceof ConnectionChangesHandlerFake);

        sdk.start(app, "127.0.0.1", false);
        idle();
        assertTrue(sdk.isConnectedToServer());
        assertEquals("127.0.0.1", serverIp());
    }

    @Test
    public void aLaterStartTakesTheNewHosts() {
        sdk.start(app, "localhost", false);
        idle();
        sdk.start(app, "127.0.0.1,localhost", false);
        idle();
        assertEquals("127.0.0.1", serverIp());
        assertTrue(events.log.contains("serverStatus true 127.0.0.1 0"));
    }

    @Test
    public void startWithoutAServerConnectsToTheLastOne() {
        new PreferencesManager(app).putServerIp("127.0.0.1");
        sdk.start(app, false);
        idle();
        assertTrue(sdk.isConnectedToServer());
        assertEquals("127.0.0.1", serverIp());
    }

    @Test
    public void theCameraAndMicrophoneAreAskedForBeforeTheConnection() {
        sdk.start(app, "localhost", true);
        idle();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertFalse(sdk.isConnectedToServer());

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, asked).create().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        activity.onRequestPermissionsResult(1, PermissionActivity.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(sdk.isConnectedToServer());
    }

    @Test
    public void connectToServerStoresTheTrimmedHostAndAnUnreachableOneIsReported() {
        sdk.start(app, "localhost", false);
        idle();
        sdk.connectToServer("  nohost.invalid ");
        idle();
        assertEquals("nohost.invalid", serverIp());
        assertFalse(sdk.isConnectedToServer());
        assertTrue(events.log.contains("serverStatus false  0"));
        assertEquals("xn--bcher-kva.example", sdk.checkServer("bücher.example"));
    }

    @Test
    public void hostsRotateWhileNoneIsReachable() {
        sdk.start(app, "a.invalid,b.invalid", false);
        idle();
        assertEquals("a.invalid", serverIp());
        App.connectToServer();
        assertEquals("b.invalid", serverIp());
        App.connectToServer();
        assertEquals("a.invalid", serverIp());
    }

    @Test
    public void theLoginFormShowsTheServerOnceANewConnectionIsMade() {
        sdk.start(app, "localhost", false);
        idle();
        ILoginFormsStateHelper forms = App.getManagers().getAppLogic().getLoginFormsStateHelper();
        forms.resetFormStates();
        assertEquals(LogginFormsStates.NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED, forms.getState());
        sdk.connectToServer("127.0.0.1");
        assertEquals(LogginFormsStates.NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED, forms.getState());
        idle();
        assertEquals(LogginFormsStates.NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED, forms.getState());
    }

    @Test
    public void loginWithAWrongAndARightPasswordThenLogout() {
        sdk.start(app, "localhost", false);
        idle();
        assertTrue(sdk.loginAs("alice", "wrong", false, false));
        idle();
        assertTrue(events.log.contains("login false alice"));
        assertFalse(sdk.isLoggedIn());

        assertTrue(sdk.loginAs("alice", "alice-pw", false, false));
        idle();
        assertTrue(events.log.contains("login true alice"));
        assertTrue(sdk.isLoggedIn());
        assertEquals("alice", sdk.getMyId());
        assertEquals("Alice", sdk.getMyName());
        assertEquals(tUserPresStatus.userBusy, sdk.getUserStatus("bob"));

        assertTrue(sdk.logout());
        idle();
        sdk.onLogout();
        assertFalse(sdk.isLoggedIn());
        assertEquals(1, events.count("logout"));
    }

    @Test
    public void savedLogsGoToExternalStorageAndTheSettingResumesThem() throws IOException {
        sdk.start(app, "localhost", false);
        idle();
        sdk.startSavingLogs();
        assertArrayEquals(new int[]{LogType.ANDROID_LOG_DEFAULT.toInt(), LogType.ANDROID_LOG_DEBUG.toInt()},
                JniMethods.Server.getFileLogLevels());
        sdk.stop();
        JniMethods.Server.reset();
        sdk.start(app, "localhost", false);
        idle();
        assertArrayEquals(new int[]{LogType.ANDROID_LOG_DEFAULT.toInt(), LogType.ANDROID_LOG_DEBUG.toInt()},
                JniMethods.Server.getFileLogLevels());

        sdk.stopSavingLogs();
        assertFalse(new PreferencesManager(app).isSaveSystemLog());
        assertEquals(LogType.JNILIB_LOG_DEFAULT.toInt(), JniMethods.Server.getFileLogLevels()[0]);
        File zip = new File(app.getExternalFilesDir(null), "logs.zip");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            assertTrue(in.getNextEntry().getName().startsWith(LogcatHelper.LOG_FILE_PREFIX));
        }
    }

    @Test
    public void aListenerGetsTheEventsOfItsInterfacesOnceUntilRemoved() {
        TrueConfListener.ChatEventsCallback chat = (me, from, nick, text) -> events.log.add("chat " + text);
        sdk.addTrueconfListener(chat);
        sdk.addTrueconfListener(chat);
        sdk.addTrueconfListener(events);
        sdk.onChatMessageReceived("user", "alice", "Alice", "hi");
        sdk.onLogin(true, "user");
        sdk.startConference();
        assertEquals(1, events.count("chat hi"));
        assertEquals(1, events.count("login true user"));
        assertEquals(2, events.log.size());

        sdk.removeTrueconfListener(chat);
        sdk.onChatMessageReceived("user", "alice", "Alice", "again");
        assertEquals(0, events.count("chat again"));
    }

    @Test
    public void theManagersRunAsTheAppStateSays() {
        sdk.start(app, "localhost", false);
        idle();
        ManagersStorage managers = (ManagersStorage) App.getManagers();
        assertEquals(AppState.NORMAL, App.getAppState().get());
        managers.updateState(AppState.NORMAL, AppState.BGSLEEP);
        assertTrue(managers.getAppLogic().getCheckNetworkHelper() instanceof NetworkStateHandler);
        assertTrue(managers.getData().getNotificationsStorage() instanceof NotificationsStorageFake);
        managers.updateState(AppState.BGSLEEP, AppState.NORMAL);
        assertTrue(managers.getAppLogic().getConnectionChangesHandler() instanceof ServerConnectionStateHandler);

        sdk.stop();
        assertEquals(AppState.SUSPENDED, App.getAppState().get());
        assertNull(JniMethods.Server.getFileLogLevels());
    }

    private String serverIp() {
        return new PreferencesManager(app).getServerIp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Recorder implements TrueConfListener.LoginEventsCallback, TrueConfListener.ServerStatusEventsCallback {
        final List<String> log = new ArrayList<>();

        int count(String event) {
            int n = 0;
            for (String e : log) {
                if (e.equals(event)) {
                    n++;
                }
            }
            return n;
        }

        @Override
        public void onLogin(boolean success, String user) {
            log.add("login " + success + " " + user);
        }

        @Override
        public void onLogout() {
            log.add("logout");
        }

        @Override
        public void onServerStateChanged() {
            log.add("serverStateChanged");
        }

        @Override
        public void onServerStatus(boolean primaryAvailable, String current, int redirected) {
            log.add("serverStatus " + primaryAvailable + " " + current + " " + redirected);
        }
    }
}
