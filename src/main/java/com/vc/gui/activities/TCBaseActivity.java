package com.vc.gui.activities;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's activities; it knows whether one of them is in the foreground.
 */
public class TCBaseActivity extends FragmentActivity {

    private static int sResumedCount = 0;

    /**
     * @return true while one of the SDK's activities is resumed
     */
    public static boolean isAppForeground() {
        return sResumedCount > 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sResumedCount++;
    }

    @Override
    protected void onPause() {
        sResumedCount--;
        super.onPause();
    }
}
