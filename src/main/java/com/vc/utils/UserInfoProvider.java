package com.vc.utils;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ServerState;

/**
 * What the facade tells about the own user and the server connection.
 */
public class UserInfoProvider {

    public static boolean isLoggedIn() {
        return MyProfile.isAuthorized();
    }

    public static boolean isConnectedToServer() {
        return App.getManagers().getAppLogic().getConnectionChangesHandler().getServerState() == ServerState.CONNECTED;
    }

    /**
     * "" until a login succeeded.
     */
    public static String getMyId() {
        return MyProfile.getMyId();
    }

    /**
     * The name the server gives the own user.
     */
    public static String getDisplayName() {
        return LibUtils.getInstance().getDisplayName(MyProfile.getMyId());
    }
}
