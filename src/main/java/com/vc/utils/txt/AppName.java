package com.vc.utils.txt;

import android.content.Context;

import com.vc.app.App;
import com.vc.videochat.R;

/**
 * Fills the app name into a string resource that holds it as %1$s.
 */
public class AppName {

    public static String format(int resId) {
        return format(false, resId);
    }

    /**
     * With onlineService true the name of the online service (app_name_online_service) is used
     * instead of app_name.
     */
    public static String format(boolean onlineService, int resId) {
        Context context = App.getAppContext();
        String name = context.getString(onlineService ? R.string.app_name_online_service : R.string.app_name);
        return context.getString(resId, name);
    }
}
