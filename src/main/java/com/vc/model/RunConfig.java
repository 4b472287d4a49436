package com.vc.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug switches for logging. isDebug follows the debuggable flag of the application; the other
 * switches trace single features and are off. A null context (before the SDK is started) turns
 * everything off.
 */
public class RunConfig {
    public boolean isDebug;
    public boolean isShowActivityLifeCycle;
    public boolean isShowLoginFormsSwitchState;
    public boolean isShowContacts;
    public boolean isShowContactsUpdate;
    public boolean isShowSocialSettingsStates;

    public RunConfig(Context context) {
        if (context != null) {
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }
}
