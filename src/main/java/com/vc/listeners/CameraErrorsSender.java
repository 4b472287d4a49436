/*
 * Keeps the text of the latest non-empty camera error check in a static string. pullLastErrors
 * hands that text out once and then clears it, so a second pull returns null until another check
 * reports errors.
 */
package com.vc.listeners;

import android.util.Log;

import com.vc.app.App;
import com.vc.data.CameraError;
import com.vc.interfaces.observer.OnCameraErrorsCheckFinished;

import java.util.ArrayList;

public class CameraErrorsSender implements OnCameraErrorsCheckFinished {
    private static final String TAG = CameraErrorsSender.class.getSimpleName();
    static private String lastErrors;

    public static String pullLastErrors() {
        String s = lastErrors;
        lastErrors = null;
        return s;
    }

    @Override
    public void onCameraErrorsCheckFinished(ArrayList errorList) {
        if (errorList != null && errorList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object error : errorList) {
                sb.append(((CameraError) error).toString());
            }
            lastErrors = sb.toString();
            if (App.getConfig().isDebug) Log.e(TAG, " " + lastErrors);
        }
    }
}
