package com.vc.utils;

import com.vc.app.App;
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
        return getJniManager().SendChatMessage(peerId, text);
    }

    /**
     * @return true if the engine sent the message to the conference with this SID
     */
    public boolean sendChatGroupMessage(String text, String conferenceSID) {
        return getJniManager().SendGroupChatMessage(conferenceSID, text);
    }

    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }
}
