package com.vc.data.contacts;

import com.vc.app.App;
import com.vc.data.SocialSettings;
import com.vc.data.enums.AutoLoginType;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The logged-in user: own id, the one contact storage and the one social settings of the process.
 * Login state and auto-login come from the engine.
 */
public class MyProfile {
    private static final int FSM_STATE_LOGGED_IN = 3;

    private static final AtomicReference<String> sMyId = new AtomicReference<String>("");
    private static final PeerStorage sContacts = new PeerStorage();
    private static final SocialSettings sSocialSettings = new SocialSettings();
    private static final ConferenceInterlocutorIds sConferenceInterlocutors = new ConferenceInterlocutorIds();

    /**
     * The id of the logged-in user, "" when none is known.
     */
    public static String getMyId() {
        return sMyId.get();
    }

    /**
     * Records the id the engine logged in with; "" forgets it.
     */
    public static void setMyId(String myId) {
        sMyId.set(myId);
    }

    /**
     * The own id without its "@server" part, e.g. "user" for "user@server.example".
     */
    public static String getMyIdNoDomain() {
        String myId = getMyId();
        int domainStart = myId.indexOf('@');
        return domainStart < 0 ? myId : myId.substring(0, domainStart);
    }

    /**
     * True while the engine is logged in, including during a call.
     */
    public static boolean isAuthorized() {
        return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= FSM_STATE_LOGGED_IN;
    }

    /**
     * True when the engine keeps a login cookie, so it logs in again by itself after a reconnect.
     */
    public static boolean isAutologinAvailable() {
        return App.getManagers().getAppLogic().getJniManager().GetAutoLoginType() == AutoLoginType.COOKIE;
    }

    public static PeerStorage getContacts() {
        return sContacts;
    }

    public static SocialSettings getSocialSettings() {
        return sSocialSettings;
    }

    public static ConferenceInterlocutorIds getConferenceInterlocutors() {
        return sConferenceInterlocutors;
    }

    /**
     * The ids of the peers chosen for the conference.
     */
    public static class ConferenceInterlocutorIds {

        /**
         * A copy of the current ids.
         */
        public ArrayList getIdList() {
            return new ArrayList(PeerStorage.ConferenceInterlocutors.getInstance().getInterlocutors());
        }
    }
}
