package com.vc.jnilib.callbacks;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;

/**
 * Asks the engine to log in and takes the login and logout results it hands back.
 */
public class LoginCallback {

    /**
     * The engine keeps the login (a cookie it logs in with again after a reconnect) when the user
     * is to be remembered or logged in automatically. The result comes back through onLogin.
     *
     * @return true if the engine took the request
     */
    public static boolean loginUser(String login, String password, boolean remember, boolean autoLogin) {
        resetMyId();
        return App.getManagers().getAppLogic().getJniManager().LoginUser(login, password, true, remember || autoLogin);
    }

    /**
     * Forgets the own id before a new login.
     */
    public static void resetMyId() {
        MyProfile.setMyId("");
    }

    /**
     * Called by the engine with the login result: a success records the own id and fills the
     * contacts before the listeners hear of it.
     */
    public static void onLogin(boolean success, String userId) {
        if (success) {
            MyProfile.setMyId(userId);
            MyProfile.getContacts().fillContactsList();
        }
        TrueConfSDK.getInstance().onLogin(success, userId);
    }

    /**
     * Called by the engine when the user is logged out.
     */
    public static void onLogout() {
        TrueConfSDK.getInstance().onLogout();
    }
}
