/*
 * Checks how the notification storage posts, replaces and clears chat, sent-message, peer-added,
 * came-back, autologin-failed and app-state notifications. Assertions read back what Robolectric's
 * shadow of the system NotificationManager shows. Every test runs between logIn, which starts a
 * session as "user" and fetches the storage, manager and shadow, and stop, which clears
 * notifications and chat blocks before the session ends so nothing leaks into the next test. The
 * app-state test also drives AppNotificationService by hand, feeding it the intents the storage
 * starts.
 */
package com.vc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.gui.GuiTestSession;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.INotificationsStorage;
import com.vc.jnilib.JniMethods;
import com.vc.service.AppNotificationService;
import com.vc.service.CleanerService;
import com.vc.videochat.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsStorageTest {
    private INotificationsStorage notifications;
    private NotificationManager manager;
    /**
     * Shadow of the manager, used to count and read the notifications currently posted.
     */
    private ShadowNotificationManager shown;

    /**
     * The login has to come first, because the storage is taken from the managers of the running
     * session.
     */
    @Before
    public void logIn() {
        GuiTestSession.loginAsUser();
        notifications = App.getManagers().getData().getNotificationsStorage();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shown = shadowOf(manager);
    }

    @After
    public void stop() {
        // Resets storage state a test may leave behind, namely posted notifications and blocked
        // chat peers, while the session is still alive.
        notifications.clearAll();
        notifications.unBlockAllChatNotify();
        GuiTestSession.stop();
    }

    /**
     * Fails unless exactly one notification is showing, so each call also proves no stale
     * notification remains.
     */
    private Notification only() {
        assertEquals(1, shown.size());
        return shown.getAllNotifications().get(0);
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing, so a wrong text
        // fails as an assertion mismatch.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void postsChatNotificationsAndBlocksAPeer() {
        JniMethods.Server.sendChat("alice", "hi");
        JniMethods.Server.sendChat("bob", "yo");
        // Runs the work posted by message delivery, so the storage sees both messages before
        // building the notification.
        shadowOf(Looper.getMainLooper()).idle();

        // With senders alice and bob, a single combined notification is posted, and its title is
        // the storage's own multi-message title for a count of 2.
        notifications.updateChatNotify(true);
        Notification both = only();
        assertEquals(notifications.getBigContentTitleForMultipleMessages(2), both.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // two senders: reply only, no call-back button
        assertEquals(1, both.actions.length);

        // Once alice is blocked, bob is the only sender. The notification switches to the
        // single-peer form: display name "Bob" as title, his message as text, and two actions.
        notifications.blockChatNotify("alice");
        assertTrue(notifications.isChatNotifyBlocked("alice"));
        notifications.updateChatNotify(false);
        Notification bob = only();
        assertEquals("Bob", bob.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("yo", text(bob));
        assertEquals(2, bob.actions.length);

        // With both peers blocked nothing is shown. Unblocking bob brings his notification back,
        // and clearChatNotify removes it again.
        notifications.blockChatNotify("bob");
        notifications.updateChatNotify(false);
        assertEquals(0, shown.size());
        notifications.unBlockChatNotify("bob");
        notifications.updateChatNotify(false);
        only();
        notifications.clearChatNotify();
        assertEquals(0, shown.size());
    }

    @Test
    public void swipedChatNotificationIsForgottenThroughCleanerService() {
        // Tests that reposting keeps the notification id, and that a swipe routed through
        // CleanerService makes the storage drop that id so the next post gets a new one.
        JniMethods.Server.sendChat("alice", "hi");
        shadowOf(Looper.getMainLooper()).idle();
        notifications.updateChatNotify(false);
        int firstId = manager.getActiveNotifications()[0].getId();
        notifications.updateChatNotify(false);
        assertEquals(firstId, manager.getActiveNotifications()[0].getId());

        // The delete intent is a PendingIntent; its saved intent must target CleanerService, or a
        // swipe would never reach the storage.
        Intent delete = shadowOf(only().deleteIntent).getSavedIntent();
        assertEquals(CleanerService.class.getName(), delete.getComponent().getClassName());
        // Cancelling the notification plays the user's swipe. Running CleanerService with the
        // delete intent is what makes the storage forget the id.
        manager.cancel(firstId);
        Robolectric.buildService(CleanerService.class, delete).create().startCommand(0, 1);
        notifications.updateChatNotify(false);
        assertNotEquals(firstId, manager.getActiveNotifications()[0].getId());
    }

    @Test
    public void postsSentMessagesAndAccumulatesAddedPeers() {
        // Two messages to the same peer give one notification whose text is that peer's display
        // name.
        notifications.updateSentMessagesNotify(Arrays.asList(
                new ChatMessage("alice", "", "a", 1, 1, false), new ChatMessage("alice", "", "b", 2, 1, false)));
        assertEquals("Alice", text(only()));
        notifications.clearSentMessagesNotify();
        assertEquals(0, shown.size());

        // Peer-added names accumulate across calls until cleared: three calls with one peer each
        // yield "Alice,Bob,Carol" in a single notification.
        notifications.updatePeerAddedNotify(new HashSet<>(Arrays.asList("alice")));
        assertTrue(text(only()).contains("Alice"));
        notifications.updatePeerAddedNotify(new HashSet<>(Arrays.asList("bob")));
        notifications.updatePeerAddedNotify(new HashSet<>(Arrays.asList("carol")));
        assertEquals("Alice,Bob,Carol joined you", text(only()));
        notifications.clearPeerAddedNotify();
        assertEquals(0, shown.size());
    }

    @Test
    public void postsCameBackAutologinAndAppStateNotifications() {
        // For a came-back notice, the notification text is the third argument.
        notifications.createNotify(NotificationsStorage.NotifyType.RECEIVE_CALL_CAME_BACK, "Alice", "came back", "Alice came back", null);
        assertEquals("came back", text(only()));
        notifications.clearAllCameBackNotify();
        assertEquals(0, shown.size());

        // Posting twice still shows one notification, because its id is the fixed resource id
        // R.string.id_notification_autologin_failed.
        notifications.updateAutologinFailedNotify();
        notifications.updateAutologinFailedNotify();
        assertEquals("Automatic login failed", text(only()));
        assertEquals(R.string.id_notification_autologin_failed, manager.getActiveNotifications()[0].getId());
        notifications.clearNotify(NotificationsStorage.NotifyType.AUTOLOGIN_FILED);
        assertEquals(0, shown.size());

        Application app = RuntimeEnvironment.getApplication();
        // updateAppStateNotify posts nothing itself. It starts AppNotificationService with the
        // foreground action, and the test picks that intent up from the shadow application.
        notifications.updateAppStateNotify();
        Intent foreground = shadowOf(app).getNextStartedService();
        assertEquals(CustomIntent.ACTION_START_SERVICE_FOREGROUND, foreground.getAction());
        AppNotificationService service = Robolectric.buildService(AppNotificationService.class, foreground).create().get();
        // onStartCommand is called directly because buildService().create() does not deliver the
        // intent.
        service.onStartCommand(foreground, 0, 1);
        Notification state = shadowOf(service).getLastForegroundNotification();
        assertNotNull(state);
        assertEquals(R.string.id_notification_app_state, shadowOf(service).getLastForegroundNotificationId());
        // The app-state text is the logged-in login "user", and the notification carries one
        // action.
        assertEquals("user", text(state));
        assertEquals(1, state.actions.length);

        // Stopping sends the background action, which makes the service leave the foreground and
        // stop itself.
        notifications.stopAppStateNotify();
        Intent background = shadowOf(app).getNextStartedService();
        assertEquals(CustomIntent.ACTION_START_SERVICE_BACKGROUND, background.getAction());
        service.onStartCommand(background, 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
