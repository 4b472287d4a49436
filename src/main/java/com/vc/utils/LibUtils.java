package com.vc.utils;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.jnilib.convention.JniMethodConvention;

/**
 * Engine calls the facade and the contact list share: names, presence, logout and chat.
 */
public class LibUtils {

    private static final LibUtils INSTANCE = new LibUtils();

    private LibUtils() {
    }

    public static LibUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The name the server gives the peer.
     */
    public String getDisplayName(String peerId) {
        return getJniManager().GetDisplayName(peerId);
    }

    /**
     * The peer's presence as PeerStatus numbers it.
     */
    public int getStatus(String peerId, boolean request) {
        return getJniManager().GetStatus(peerId, request);
    }

    /**
     * @param keepCookie true lets the engine log in by itself again at the next connection
     * @return false when nobody was logged in
     */
    public boolean logOut(boolean keepCookie) {
        return getJniManager().Logout(keepCookie);
    }

    /**
     * @return true if the engine sent the message to the peer
     */
    public boolean sendChatMessage(String peerId, String text) {
        if (!getJniManager().SendChatMessage(peerId, text)) {
            return false;
        }
        addOwnMessage(peerId, text, false, "");
        return true;
    }

    /**
     * @return true if the engine sent the message to the conference with this SID
     */
    public boolean sendChatGroupMessage(String text, String conferenceSID) {
        if (!getJniManager().SendGroupChatMessage(conferenceSID, text)) {
            return false;
        }
        addOwnMessage(conferenceSID, text, true, conferenceSID);
        return true;
    }

    /**
     * A sent message stays in the chat history as the user's own, already read.
     */
    private static void addOwnMessage(String to, String text, boolean multiRecipient, String chatId) {
        App.getManagers().getData().getChatDbManager().addMsgToHistory(MyProfile.getMyId(), to, text, null,
                false, true, true, multiRecipient, chatId);
    }

    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }
}
