package com.vc.utils.convertvalues;

import com.vc.app.App;

/**
 * Converts sizes with the display metrics of the app's resources.
 */
public class MeasurementsHelper {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * App.getAppContext().getResources().getDisplayMetrics().density);
    }

    /**
     * A dimension resource in pixels.
     */
    public static float getDimension(int dimenResId) {
        return App.getAppContext().getResources().getDimension(dimenResId);
    }
}
