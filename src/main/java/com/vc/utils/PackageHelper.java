package com.vc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageHelper {

    /**
     * The versionName of the app's package, with the version code in brackets when withCode is
     * true, e.g. "1.0 (7)". "" when the package cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getVersionName(Context context, boolean withCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName != null ? info.versionName : "";
            return withCode ? versionName + " (" + info.versionCode + ")" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
