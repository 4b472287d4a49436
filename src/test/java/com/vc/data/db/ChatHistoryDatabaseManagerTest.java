/*
 * Checks the chat-history database manager in a session logged in as "user". Messages arrive from
 * peers or are added directly, then unread, notification, not-sent and latest-message queries are
 * read back. The tests also cover opening, saving, closing and deleting chat pages, including
 * group pages keyed by chat id. Idling the main looper after server messages lets them reach the
 * database before any query.
 */
package com.vc.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.gui.GuiTestSession;
import com.vc.interfaces.IChatHistoryDatabaseManager;
import com.vc.jnilib.JniMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryDatabaseManagerTest {
    private IChatHistoryDatabaseManager chats;

    @Before
    public void logIn() {
        GuiTestSession.loginAsUser();
        chats = App.getManagers().getData().getChatDbManager();
    }

    @After
    public void stop() {
        GuiTestSession.stop();
    }

    @Test
    public void storesMessagesAndReadsThemBack() {
        JniMethods.Server.sendChat("alice", "hi");
        JniMethods.Server.sendChat("alice", "there");
        JniMethods.Server.sendChat("bob", "yo");
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is dated a second later, so it is alice's newest message.
        long later = System.currentTimeMillis() + 1000;
        // This outgoing reply to alice is the one message left unsent until markMessagesAsSend.
        chats.addMsgToHistory("user", "alice", "reply", later, false, true, false, false, "");

        // The owner match ignores case. With true, each unread peer appears once; with false, each
        // of the three unread messages yields an entry.
        assertEquals(new HashSet<>(Arrays.asList("alice", "bob")), new HashSet<Object>(chats.getUnreadPeers("USER", true)));
        assertEquals(3, chats.getUnreadPeers("user", false).size());
        // Only alice's two incoming messages are unread; the outgoing reply is not counted.
        assertEquals(2, chats.getUnreadPeerMsgsCount("user", "ALICE"));
        assertEquals(3, chats.getNotifyMessages("user", NotifyVisibilityType.APP_AND_STATUS_BAR).size());

        ArrayList<ChatMessage> notSent = chats.getNotSendMessages("user");
        assertEquals(1, notSent.size());
        assertEquals("alice", notSent.get(0).interlocutor);
        chats.markMessagesAsSend("user");
        assertEquals(0, chats.getNotSendMessages("user").size());

        // getMessages gives the latest message per listed peer: the reply for alice and "yo" for
        // bob. Sorting fixes their order for the checks.
        ArrayList<ChatMessage> latest = chats.getMessages("user", Arrays.asList("alice", "bob"), Collections.emptyList());
        Collections.sort(latest);
        assertEquals("reply", latest.get(0).message);
        assertEquals("yo", latest.get(1).message);

        // Marking alice's page read returns 3. Afterwards only bob stays unread, and only his one
        // message remains for notification.
        assertEquals(3, chats.markChatAsRead("user", new ChatPage("alice", "", 0, false, "")));
        assertEquals(Arrays.asList("bob"), chats.getUnreadPeers("user", true));
        assertEquals(1, chats.getNotifyMessages("user", NotifyVisibilityType.APP_AND_STATUS_BAR).size());

        // Removing bob's chat leaves alice's three messages.
        chats.deleteChat("user", new ChatPage("bob", "", 0, false, ""));
        assertEquals(3, chats.getMsgsCount(null, null));
        chats.deleteAllChats("user");
        assertEquals(0, chats.getMsgsCount(null, null));
    }

    @Test
    public void opensListsSavesClosesAndDeletesChatPages() {
        JniMethods.Server.sendChat("alice", "hi");
        shadowOf(Looper.getMainLooper()).idle();
        chats.openChat("user", "bob");

        // A page appears both for the incoming message and for openChat. Alice's page lists first,
        // with its one unread message.
        ArrayList<ChatPage> pages = chats.getOpenedChats("user", 10, false);
        assertEquals(2, pages.size());
        assertEquals("alice", pages.get(0).interlocutorId);
        assertEquals(1, pages.get(0).unreadCount);
        assertEquals("bob", pages.get(1).interlocutorId);

        chats.saveOpenedChats("user", pages);
        chats.markChatAsRead("user", pages.get(0));
        // Marking a page read does not close it; both pages stay listed.
        assertEquals(2, chats.getOpenedChats("user", 10, false).size());

        // bob's page has no messages: it is closed, alice's is returned; carol's own page stays open
        chats.openChat("carol", "bob");
        assertEquals(Arrays.asList(pages.get(0)), chats.closeEmptyChatPages("user", pages));
        ArrayList<ChatPage> left = chats.getOpenedChats("user", 10, false);
        assertEquals(1, left.size());
        assertEquals("alice", left.get(0).interlocutorId);
        assertEquals(1, chats.getOpenedChats("carol", 10, false).size());

        // Closing alice's page empties the listing. A reopened page is then removed by
        // closeAllChats.
        chats.closeChat("user", left.get(0));
        assertEquals(0, chats.getOpenedChats("user", 10, false).size());
        chats.openChat("user", "alice");
        chats.closeAllChats("user");
        assertEquals(0, chats.getOpenedChats("user", 10, false).size());

        // A chat can be deleted after its page is closed, and its message goes with it.
        chats.deleteChat("user", left.get(0));
        assertEquals(0, chats.getMsgsCount(null, null));
    }

    /**
     * Of four messages addressed through the owner argument, only dave's counts as unread and
     * notifiable for "user". The group message, the one already read and the one for another owner
     * are all excluded, and owner matching ignores case. The group message is returned only by the
     * per-chat-id group query. NONE visibility still returns dave's message here.
     */
    @Test
    public void unreadAndNotifySelectionsKeepGroupAndReadMessagesApart() {
        long now = System.currentTimeMillis();
        chats.addMsgToHistory("alice", "user", "to group", now, true, false, true, true, "conf1");
        chats.addMsgToHistory("bob", "USER", "seen", now, true, true, true, false, "");
        chats.addMsgToHistory("carol", "someone", "not mine", now, true, false, true, false, "");
        chats.addMsgToHistory("dave", "User", "new", now, true, false, true, false, "");

        assertEquals(Arrays.asList("dave"), chats.getUnreadPeers("user", true));
        ArrayList<ChatMessage> notify = chats.getNotifyMessages("user", NotifyVisibilityType.APP_AND_STATUS_BAR);
        assertEquals(1, notify.size());
        assertEquals("new", notify.get(0).message);
        ArrayList<ChatMessage> group = chats.getGroupNotifyMessages("conf1", NotifyVisibilityType.APP_AND_STATUS_BAR);
        assertEquals(1, group.size());
        assertTrue(group.get(0).isMultiRecipient);
        assertEquals(1, chats.getNotifyMessages("user", NotifyVisibilityType.NONE).size());
    }

    @Test
    public void groupPagesMergeTheirStoredDateByChatId() {
        long now = System.currentTimeMillis();
        chats.addMsgToHistory("alice", "user", "hi all", now, true, false, true, true, "conf1");
        // A group page is opened with an empty peer id, a chat id and a title.
        chats.openChat("user", "", "conf1", "Team");
        chats.openChat("user", "", "conf2", "Other");

        ArrayList<ChatPage> pages = chats.getOpenedChats("user", 10, true);
        assertEquals(2, pages.size());
        assertEquals("conf1", pages.get(0).chatId);
        assertEquals("Team", pages.get(0).chatTitle);
        // openChat dates a page ten seconds ahead; that stored date wins over the listing time
        assertTrue(pages.get(0).getDate() > now + 5000);
        assertEquals("conf2", pages.get(1).chatId);
    }
}
