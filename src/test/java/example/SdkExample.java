package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.vc.TrueConfSDK;
import com.vc.data.enums.tUserPresStatus;
import com.vc.interfaces.TrueConfListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the SDK, with Robolectric as the Android host and the engine stand-in
 * (stubs/com/vc/jnilib) as the server at localhost: it starts the SDK, logs in as "user", calls
 * "alice", writes to her, hangs up, logs out and stops. Run it with mvn -B test -Dtest=SdkExample.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        TrueConfSDK sdk = TrueConfSDK.getInstance();
        sdk.addTrueconfListener(new EventPrinter());

        sdk.start(context, "localhost", false);
        runMainLoop();
        System.out.println("connected: " + sdk.isConnectedToServer());

        System.out.println("loginAs: " + sdk.loginAs("user", "user-pw", false, false));
        runMainLoop();
        System.out.println("logged in as " + sdk.getMyId() + " (" + sdk.getMyName() + ")");

        System.out.println("callTo alice: " + sdk.callTo("alice"));
        runMainLoop();
        System.out.println("in conference: " + sdk.isInConference());

        System.out.println("sendChatMessage: " + sdk.sendChatMessage("alice", "Hello, Alice"));

        System.out.println("hangup: " + sdk.hangup());
        runMainLoop();

        System.out.println("logout: " + sdk.logout());
        runMainLoop();

        sdk.stop();
        System.out.println("started: " + sdk.isClientStarted());
    }

    /**
     * The app's main thread: the SDK's events arrive on it.
     */
    private static void runMainLoop() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class EventPrinter implements TrueConfListener.ServerStatusEventsCallback,
            TrueConfListener.LoginEventsCallback, TrueConfListener.ConferenceEventsCallback,
            TrueConfListener.ChatEventsCallback, TrueConfListener.UserStatusEventsCallback {

        private static void print(String event) {
            System.out.println("  event " + event);
        }

        @Override
        public void onServerStateChanged() {
            print("onServerStateChanged");
        }

        @Override
        public void onServerStatus(boolean primaryAvailable, String currentServer, int redirected) {
            print("onServerStatus " + primaryAvailable + " " + currentServer + " " + redirected);
        }

        @Override
        public void onLogin(boolean isLoggedIn, String user) {
            print("onLogin " + isLoggedIn + " " + user);
        }

        @Override
        public void onLogout() {
            print("onLogout");
        }

        @Override
        public void onConferenceStart() {
            print("onConferenceStart");
        }

        @Override
        public void onConferenceEnd() {
            print("onConferenceEnd");
        }

        @Override
        public void onAccept(String user, String displayName) {
            print("onAccept " + user + " " + displayName);
        }

        @Override
        public void onReject(String user, String displayName) {
            print("onReject " + user + " " + displayName);
        }

        @Override
        public void onRecordRequest(String user, String displayName) {
            print("onRecordRequest " + user + " " + displayName);
        }

        @Override
        public void onRejectTimeout(String user, String displayName) {
            print("onRejectTimeout " + user + " " + displayName);
        }

        @Override
        public void onInvite(String user, String displayName) {
            print("onInvite " + user + " " + displayName);
        }

        @Override
        public void onChatMessageReceived(String currentUser, String fromUser, String nick, String text) {
            print("onChatMessageReceived " + fromUser + " (" + nick + "): " + text);
        }

        @Override
        public void onUserStatusUpdate(String user, tUserPresStatus status) {
            print("onUserStatusUpdate " + user + " " + status);
        }
    }
}
