/*
 * Drives the SDK facade's call, chat, presence and record-request jobs against JniMethods.Server,
 * then checks the callbacks, call states, call history and chat storage they leave behind. Before
 * each test, logIn registers a front camera, logs in through GuiTestSession, reselects the default
 * camera and adds the Listener. After each test, stop tears down the call screens the test opened,
 * waits for camera commands to finish and ends the session. Listener turns each callback into a
 * short string in events, so a test compares one ordered list with what it expects. Most steps
 * act, then idle so that posted engine events reach the listener before the assertions.
 */
package com.vc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.data.enums.CallState;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.data.enums.PeerStatus;
import com.vc.data.enums.tUserPresStatus;
import com.vc.gui.GuiTestSession;
import com.vc.gui.activities.Call;
import com.vc.gui.fragments.PlaceCallFragment;
import com.vc.gui.fragments.ReceiveCallFragment;
import com.vc.hwlib.video.VideoManagerTest;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.TrueConfListener;
import com.vc.jnilib.JniMethods;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.videochat.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The call, chat and presence jobs through the facade, then the rules they rest on; logged in as
 * "user" against the engine stand-in (alice online, bob busy, carol offline, dave hosting), with
 * one camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceManagerTest {
    private final TrueConfSDK sdk = TrueConfSDK.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Callback record in arrival order, for example "accept alice Alice" then "start".
     */
    private final List<String> events = new ArrayList<>();
    private final Listener listener = new Listener();
    /**
     * Every screen opened by openCallScreen, kept so that stop can destroy each one.
     */
    private final List<ActivityController<Call>> callScreens = new ArrayList<>();

    @Before
    public void logIn() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera id 0 is registered as a front camera, so the session has one camera to open.
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        GuiTestSession.loginAsUser();
        // the camera singleton picks its camera when first made, maybe before this one was added
        App.getManagers().getHardware().getVideo().getCameraManager().commandChangeDefaultCamera();
        // The facade is a singleton, so the listener must be removed in stop; otherwise later
        // tests would write into this instance's events.
        sdk.addTrueconfListener(listener);
    }

    @After
    public void stop() {
        // a call screen leaves EventBus when it is destroyed
        for (ActivityController<Call> callScreen : callScreens) {
            // Steps through the lifecycle in order, ending with destroy, which releases the
            // screen's hold on EventBus and the camera.
            callScreen.pause().stop().destroy();
        }
        // the camera the screen let go stops on the camera's thread, before the next test opens it
        VideoManagerTest.cameraCommandsDone();
        sdk.removeTrueconfListener(listener);
        GuiTestSession.stop();
    }

    @Test
    public void callToOnlinePeerAndHangUp() {
        RecordingFragment placeCall = new RecordingFragment();
        // A fragment set here replaces the built-in place-call view; its shown flag proves the
        // call screen started it.
        sdk.setPlaceCallFragment(placeCall);
        assertTrue(sdk.callTo("alice"));
        ActivityController<Call> call = openCallScreen();
        assertTrue(placeCall.shown);
        idle();
        // Alice is online, so she accepts and a conference starts; nothing else is reported.
        assertEquals(List.of("accept alice Alice", "start"), events);
        assertTrue(sdk.isInConference());
        assertTrue(JniMethods.Server.isRenderingResumed());
        // the camera opens on this thread, the microphone is read on its own
        assertFalse(JniMethods.Server.getCameraResolutions().isEmpty());
        // The microphone is read on its own thread, so the looper is idled until at least one
        // audio block reaches the engine.
        GuiTestSession.idleUntil(() -> JniMethods.Server.getAudioBlockCount() > 0);

        assertTrue(sdk.hangup());
        idle();
        // Index 2 follows "accept" and "start".
        assertEquals("end", events.get(2));
        assertTrue(call.get().isFinishing());
        // History row for the hang-up: peer alice, outgoing, not missed (0).
        assertEquals("alice OUTGOING 0", lastCall());
    }

    @Test
    public void busyPeerRejects() {
        assertTrue(sdk.callTo("bob"));
        idle();
        // Bob is busy, so the engine rejects the call and no conference starts.
        assertEquals(List.of("reject bob Bob"), events);
        assertFalse(sdk.isInConference());
    }

    @Test
    public void offlinePeerTimesOut() {
        // the host's button stays with the SDK (it can't be taken back): one made of the app
        Button customButton = new Button(app);
        sdk.addCustomButton(customButton);
        assertTrue(sdk.callTo("carol"));
        ActivityController<Call> call = openCallScreen();
        Fragment shown = call.get().getSupportFragmentManager().findFragmentById(R.id.callFragmentContainer);
        assertTrue(shown instanceof PlaceCallFragment);
        assertEquals("Carol", ((TextView) call.get().findViewById(R.id.placeCallPeerName)).getText().toString());
        // The host's button is placed inside the view with id placeCallCustomButton on the
        // place-call screen.
        assertEquals(R.id.placeCallCustomButton, ((View) customButton.getParent()).getId());

        // Advancing the clock by exactly the call timeout fires the timeout, with no answer from
        // carol.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JniMethods.CALL_TIMEOUT_MS));
        assertEquals(List.of("timeout carol Carol"), events);
        assertTrue(call.get().isFinishing());
        // The timed-out call is stored as outgoing and missed (1).
        assertEquals("carol OUTGOING 1", lastCall());
    }

    @Test
    public void joinConferenceById() {
        assertTrue(sdk.joinConf("conf1"));
        idle();
        assertEquals(List.of("start"), events);
        assertTrue(sdk.isInConference());
        // The engine's conference SID is the id passed to joinConf.
        assertEquals("conf1", App.getManagers().getAppLogic().getJniManager().GetConferenceSID());
    }

    @Test
    public void incomingCallAccepted() {
        // With no incoming call and no call event observer, there is nothing to accept.
        assertFalse(sdk.acceptCall(true));
        assertTrue(JniMethods.Server.callIn("alice"));
        idle();
        assertEquals(List.of("invite alice Alice"), events);
        ActivityController<Call> call = openCallScreen();
        Fragment shown = call.get().getSupportFragmentManager().findFragmentById(R.id.callFragmentContainer);
        assertTrue(shown instanceof ReceiveCallFragment);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The device vibrates while the call rings and stops once the call is accepted.
        assertTrue(shadowOf(vibrator).isVibrating());

        assertTrue(sdk.acceptCall(true));
        idle();
        // Index 1 follows "invite".
        assertEquals("start", events.get(1));
        assertTrue(sdk.isInConference());
        assertFalse(shadowOf(vibrator).isVibrating());
        // The invitation has been used, so a second accept finds nothing.
        assertFalse(sdk.acceptCall(true));
    }

    @Test
    public void incomingCallRejected() {
        RecordingFragment receiveCall = new RecordingFragment();
        sdk.setReceiveCallFragment(receiveCall);
        assertTrue(JniMethods.Server.callIn("alice"));
        idle();
        ActivityController<Call> call = openCallScreen();
        assertTrue(receiveCall.shown);

        // Rejecting still returns true because a call was pending; a second reject returns false
        // because none is left.
        assertTrue(sdk.acceptCall(false));
        idle();
        // A rejection adds no callback after "invite".
        assertEquals(List.of("invite alice Alice"), events);
        assertFalse(sdk.isInConference());
        assertTrue(call.get().isFinishing());
        assertFalse(sdk.acceptCall(false));
        // A rejected incoming call is stored as incoming and missed (1), and alice appears among
        // the missed peers.
        assertEquals("alice INCOMING 1", lastCall());
        assertEquals(List.of("alice"), App.getManagers().getData().getCallDbManager().getMissedPeers(null));
    }

    @Test
    public void recordRequestAnswered() {
        assertTrue(sdk.callTo("alice"));
        idle();
        assertTrue(JniMethods.Server.askToRecord("alice"));
        idle();
        // Index 2 follows "accept" and "start" from the call to alice.
        assertEquals("record alice Alice", events.get(2));
        sdk.acceptRecord(true, "alice");
        // Each answer reaches the engine for that peer, and the second answer replaces the first.
        assertEquals(Boolean.TRUE, JniMethods.Server.getRecordAnswer("alice"));
        sdk.acceptRecord(false, "alice");
        assertEquals(Boolean.FALSE, JniMethods.Server.getRecordAnswer("alice"));
    }

    @Test
    public void chatWithPeerAndConference() {
        assertTrue(sdk.sendChatMessage("alice", "hi"));
        // An empty recipient means the current conference; there is none yet, so nothing is sent.
        assertFalse(sdk.sendChatMessage("", "to all"));
        assertTrue(sdk.joinConf("conf1"));
        idle();
        assertTrue(sdk.sendChatMessage("", "to all"));
        List<JniMethods.Server.SentMessage> sent = JniMethods.Server.getSentMessages();
        // The refused message never reached the engine, so exactly two were sent.
        assertEquals(2, sent.size());
        // Messages to a peer have toConference false; conference messages use the conference id as
        // recipient and true.
        assertEquals("alice hi false", sent.get(0).to + " " + sent.get(0).text + " " + sent.get(0).toConference);
        assertEquals("conf1 to all true", sent.get(1).to + " " + sent.get(1).text + " " + sent.get(1).toConference);
        // kept as the user's own messages, which notify nobody
        List<ChatMessage> own = App.getManagers().getData().getChatDbManager()
                .getMessages("user", List.of("alice"), List.of("conf1"));
        assertEquals("alice hi", own.get(0).interlocutor + " " + own.get(0).message);
        assertEquals("conf1 to all", own.get(1).chatId + " " + own.get(1).message);
        assertTrue(App.getManagers().getData().getChatDbManager()
                .getNotifyMessages("user", NotifyVisibilityType.APP_AND_STATUS_BAR).isEmpty());
    }

    @Test
    public void incomingChatIsStoredNotifiedAndReported() {
        assertTrue(JniMethods.Server.sendChat("alice", "hello"));
        idle();
        // The callback carries the logged-in user, the sender's id, the sender's display name and
        // the text.
        assertEquals(List.of("chat user alice Alice hello"), events);
        List<ChatMessage> stored = App.getManagers().getData().getChatDbManager()
                .getNotifyMessages("user", NotifyVisibilityType.APP_AND_STATUS_BAR);
        assertEquals("alice hello", stored.get(0).interlocutor + " " + stored.get(0).message);
        // One notification is posted for the stored message.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void userStatusForEachStatus() {
        PeerStatus[] statuses = {PeerStatus.UNDEFINED, PeerStatus.ONLINE, PeerStatus.BUSY, PeerStatus.LOGOFF,
                PeerStatus.INVALID, PeerStatus.PUBLIC, PeerStatus.VIP_PUBLIC, PeerStatus.MULTIHOST};
        // Paired by index with statuses: for example PUBLIC maps to userBusy1 and MULTIHOST to
        // userBusy3.
        tUserPresStatus[] expected = {tUserPresStatus.userUndef, tUserPresStatus.userOnline, tUserPresStatus.userBusy,
                tUserPresStatus.userOffline, tUserPresStatus.userUnknown, tUserPresStatus.userBusy1,
                tUserPresStatus.userBusy2, tUserPresStatus.userBusy3};
        for (int i = 0; i < statuses.length; i++) {
            JniMethods.Server.setStatus("alice", statuses[i]);
            idle();
            assertEquals(expected[i], sdk.getUserStatus("alice"));
            // Each change is also reported, so the newest event names alice and the mapped status.
            assertEquals("status alice " + expected[i], events.get(events.size() - 1));
        }
        // A peer the engine never reported has status userUnknown.
        assertEquals(tUserPresStatus.userUnknown, sdk.getUserStatus("nobody"));
    }

    @Test
    public void phoneCallHoldsTheConference() {
        assertTrue(sdk.callTo("alice"));
        idle();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone puts the conference on hold and mutes the audio at once.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(PhoneStateChangeHandler.isHold());
        assertTrue(App.getManagers().getHardware().getAudio().getMuteState(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After the 200 ms hold delay, a screen share starts and frames are sent, from another
        // thread, so the test waits until both are seen.
        GuiTestSession.idleUntil(() -> JniMethods.Server.isScreenSharing() && JniMethods.Server.getScreenFrameCount() > 0);

        // When the phone goes idle, the hold ends, the audio is unmuted and the screen share
        // stops.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PhoneStateChangeHandler.isHold());
        assertFalse(App.getManagers().getHardware().getAudio().getMuteState(true));
        assertFalse(JniMethods.Server.isScreenSharing());

        // a ring that ends within 200 ms leaves no hold frame behind
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(JniMethods.Server.isScreenSharing());
    }

    @Test
    public void callStateTransitions() {
        IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
        assertTrue(sdk.callTo("carol"));
        // The state changes as soon as callTo returns, before any idle.
        assertEquals(CallState.PLACE_CALL, conferenceManager.getCallState());
        // While a call is being placed, another call or a conference join is refused.
        assertFalse(sdk.callTo("alice"));
        assertFalse(sdk.joinConf("conf1"));
        // The place-call screen's hang-up button returns the state to IDLE.
        openCallScreen().get().findViewById(R.id.placeCallHangup).performClick();
        idle();
        assertEquals(CallState.IDLE, conferenceManager.getCallState());

        assertTrue(JniMethods.Server.callIn("alice"));
        idle();
        assertEquals(CallState.RECEIVE_CALL, conferenceManager.getCallState());
        assertTrue(conferenceManager.acceptCall());
        idle();
        // Accepting a one-to-one incoming call gives a conference that counts as peer-to-peer; a
        // further accept is refused.
        assertEquals(CallState.CONFERENCE, conferenceManager.getCallState());
        assertTrue(conferenceManager.isP2PCall());
        assertFalse(conferenceManager.acceptCall());
        assertTrue(sdk.hangup());
        idle();
        // the call to carol ended before a conference: no end is reported for it
        assertEquals(List.of("invite alice Alice", "start", "end"), events);
        assertTrue(conferenceManager.isIdle());
    }

    @Test
    public void acceptAndRejectMapping() {
        List<Integer> actions = new ArrayList<>();
        // With an observer bound, acceptCall passes 0 for accept and 1 for reject and returns true
        // even with no incoming call.
        sdk.provideCallEventObserver(action -> actions.add(action));
        assertTrue(sdk.acceptCall(true));
        assertTrue(sdk.acceptCall(false));
        assertEquals(List.of(0, 1), actions);
        sdk.unbindCallEventObserver();
        // Once the observer is unbound and no call is pending, acceptCall falls back to false.
        assertFalse(sdk.acceptCall(true));
    }

    @Test
    public void groupChatOnlyInAMultistreamConference() {
        assertTrue(sdk.callTo("alice"));
        idle();
        // A peer-to-peer call with alice is not a group call, so a conference chat message is
        // refused.
        assertFalse(App.getManagers().getAppLogic().getConferenceManager().isGroupCall());
        assertFalse(sdk.sendChatMessage("", "p2p"));
        assertTrue(sdk.hangup());
        idle();

        assertTrue(sdk.callTo("dave"));
        idle();
        // The call to dave, who is hosting, joins a multistream conference, so group chat is
        // allowed.
        assertTrue(App.getManagers().getAppLogic().getConferenceManager().isGroupCall());
        assertTrue(sdk.sendChatMessage("", "group"));
        // only an empty recipient means the conference; a blank one is a peer's id
        assertFalse(sdk.sendChatMessage(" ", "blank"));
        List<JniMethods.Server.SentMessage> sent = JniMethods.Server.getSentMessages();
        // Of the three attempts, only "group" reached the engine.
        assertEquals(1, sent.size());
        assertEquals("group", sent.get(0).text);
    }

    /**
     * Marks in onStart that the SDK's call screen showed this fragment in place of its own view.
     */
    public static class RecordingFragment extends Fragment {
        boolean shown;

        @Override
        public void onStart() {
            super.onStart();
            shown = true;
        }
    }

    /**
     * Takes the next intent the app started, consuming it; the intent must be for Call. Runs the
     * screen through setup and records it for stop. The SDK must already have launched the screen,
     * or this fails.
     */
    private ActivityController<Call> openCallScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        ActivityController<Call> callScreen = Robolectric.buildActivity(Call.class, intent).setup();
        callScreens.add(callScreen);
        return callScreen;
    }

    /**
     * Drains posted work through GuiTestSession, not only through the main looper.
     */
    private static void idle() {
        GuiTestSession.idle();
    }

    /**
     * The newest call of the history: "peer type missed".
     */
    private static String lastCall() {
        // The cursor is closed by try-with-resources, and its first row is read as the newest
        // call.
        try (Cursor call = App.getManagers().getData().getCallDbManager()
                .getCallsHistoryRow(new String[]{"peer_id", "call_type", "missed"}, null, null, 0)) {
            assertTrue(call.moveToFirst());
            // For example "alice OUTGOING 0": peer id, call type and missed flag as 0 or 1.
            return call.getString(0) + " " + call.getString(1) + " " + call.getInt(2);
        }
    }

    /**
     * Records each conference, chat and status callback as one space-separated string in events,
     * display name included.
     */
    private class Listener implements TrueConfListener.ConferenceEventsCallback,
            TrueConfListener.ChatEventsCallback, TrueConfListener.UserStatusEventsCallback {
        @Override
        public void onConferenceStart() {
            events.add("start");
        }

        @Override
        public void onConferenceEnd() {
            events.add("end");
        }

        @Override
        public void onAccept(String user, String displayName) {
            events.add("accept " + user + " " + displayName);
        }

        @Override
        public void onReject(String user, String displayName) {
            events.add("reject " + user + " " + displayName);
        }

        @Override
        public void onRecordRequest(String user, String displayName) {
            events.add("record " + user + " " + displayName);
        }

        @Override
        public void onRejectTimeout(String user, String displayName) {
            events.add("timeout " + user + " " + displayName);
        }

        @Override
        public void onInvite(String user, String displayName) {
            events.add("invite " + user + " " + displayName);
        }

        @Override
        public void onChatMessageReceived(String currentUser, String fromUser, String nick, String text) {
            events.add("chat " + currentUser + " " + fromUser + " " + nick + " " + text);
        }

        @Override
        public void onUserStatusUpdate(String user, tUserPresStatus status) {
            events.add("status " + user + " " + status);
        }
    }
}
