package com.vc.hwlib;

import android.provider.Settings;

import com.vc.app.App;

/**
 * Identity of the device the app runs on.
 */
public class DeviceInfo {

    /**
     * Settings.Secure.ANDROID_ID of the device, null when the system has none.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
