/*
 * Drives ExternalSchemeHelperService the way the SDK starts it. Each test calls scheduleLoginAs or
 * parseProtocolLink, then runService builds the service from the intent the SDK started and runs
 * one start command. EventConferenceResult statuses are collected through the test's EventBus
 * subscription. Login, conference and self-stop state are read back from the SDK, the app managers
 * and the service shadow. setUp starts the SDK against localhost, and tearDown destroys any
 * service before stopping the SDK and resetting JniMethods.Server.
 */
package com.vc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.MyProfile;
import com.vc.intent.EventConferenceResult;
import com.vc.jnilib.JniMethods;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Links and scheduled logins as the SDK hands them to the service, against the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalSchemeHelperServiceTest {
    private final TrueConfSDK sdk = TrueConfSDK.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Statuses of EventConferenceResult events, in arrival order.
     */
    private final List<Integer> results = new ArrayList<>();
    private ServiceController<ExternalSchemeHelperService> service;

    public void onEvent(EventConferenceResult event) {
        results.add(event.getStatus());
    }

    @Before
    public void setUp() {
        JniMethods.Server.reset();
        EventBus.getDefault().register(this);
        sdk.start(app, "localhost", false);
        idle();
    }

    @After
    public void tearDown() {
        if (service != null) {
            // Only tests that ran the service have one to destroy.
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
        sdk.stop();
        idle();
        JniMethods.Server.reset();
    }

    @Test
    public void aScheduledLoginReplacesTheUserAndStops() {
        login("alice", "alice-pw");
        sdk.scheduleLoginAs("user", "user-pw", true, "localhost:4307", false, true, false, "", "", false);
        runService();
        assertEquals("user", sdk.getMyId());
        assertTrue(sdk.isLoggedIn());
        // Once the scheduled login is done, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPasswordReachesTheEngineWhole() {
        sdk.scheduleLoginAs("user", "user-pw&alice", true, "localhost", false, true, false, "", "", false);
        runService();
        assertFalse(sdk.isLoggedIn());
        // The password containing "&alice" is sent whole, and the login fails, leaving state 2,
        // the same state as in the percent-sign case.
        assertEquals(2, state());
    }

    @Test
    public void aLinkCallsThePeerAndReportsWhenTheCallEnds() {
        sdk.parseProtocolLink("alice?h=localhost&login=user&password=user-pw");
        runService();
        assertTrue(sdk.isInConference());
        // The service keeps running while the call lasts and stops itself only after the call
        // ends.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(sdk.hangup());
        idle();
        assertEquals(1, results.size());
        // Exactly one result arrives after hangup, with status 0.
        assertEquals(0, (int) results.get(0));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theLinkPasswordIsNotLogged() {
        sdk.parseProtocolLink("h=localhost&login=user&password=user-pw");
        runService();
        assertTrue(sdk.isLoggedIn());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log message is checked, and a failing assertion reports the message that held
            // the password.
            assertFalse(item.msg, item.msg.contains("user-pw"));
        }
    }

    @Test
    public void aLinkPasswordWithAPercentSignIsTriedAndRefused() {
        sdk.parseProtocolLink("h=localhost&login=user&password=user-pw%");
        runService();
        assertFalse(sdk.isLoggedIn());
        // A trailing percent sign does not stop the link: the login is tried and refused.
        assertEquals(2, state());
    }

    @Test
    public void aLinkJoinsAConference() {
        login("user", "user-pw");
        sdk.parseProtocolLink("room1?conftype=multi");
        runService();
        assertTrue(sdk.isInConference());
        // The conference ID the engine holds is the room named in the link.
        assertEquals("room1", App.getManagers().getAppLogic().getJniManager().GetConferenceSID());
    }

    @Test
    public void aChatLinkOpensTheChatInTheRunningHistory() {
        login("user", "user-pw");
        sdk.parseProtocolLink("alice?do=chat");
        runService();
        // Reads up to 10 opened chats for user; the link added exactly one, with alice.
        ArrayList<ChatPage> chats = App.getManagers().getData().getChatDbManager().getOpenedChats("user", 10, false);
        assertEquals(1, chats.size());
        assertEquals("alice", chats.get(0).interlocutorId);
    }

    @Test
    public void withTheEngineCookieALinkLoginIsDroppedUnlessForced() {
        // Logs in as user with the third flag set. A later link login as alice without force then
        // leaves user in place.
        assertTrue(sdk.loginAs("user", "user-pw", true, false));
        idle();
        sdk.parseProtocolLink("h=localhost&login=alice&password=alice-pw");
        runService();
        assertEquals("user", MyProfile.getMyId());
        // Destroyed so that the next runService builds a fresh service from the new intent.
        service.destroy();
        sdk.parseProtocolLink("h=localhost&login=alice&password=alice-pw&force=1");
        runService();
        assertEquals("alice", MyProfile.getMyId());
    }

    @Test
    public void withoutAConnectionTheEngineConnectsToTheLastServerAndItsCookieLogsIn() {
        assertTrue(sdk.loginAs("user", "user-pw", true, false));
        idle();
        sdk.stop();
        // Restarts without a server address, so the link must rely on the last server used.
        sdk.start(app, false);
        sdk.parseProtocolLink("alice");
        runService();
        assertEquals("user", MyProfile.getMyId());
        assertTrue(sdk.isInConference());
    }

    private void login(String user, String password) {
        assertTrue(sdk.loginAs(user, password, false, false));
        idle();
    }

    private int state() {
        return App.getManagers().getAppLogic().getJniManager().GetFSMState();
    }

    private void runService() {
        // The intent is the service start the SDK recorded on the shadow application.
        // startCommand(0, 1) passes flags 0 and start id 1.
        service = Robolectric.buildService(ExternalSchemeHelperService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
