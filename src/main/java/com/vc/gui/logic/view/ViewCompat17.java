package com.vc.gui.logic.view;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;

/**
 * View calls available from API 17.
 */
@TargetApi(17)
public class ViewCompat17 extends ViewHelper {

    @Override
    public void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    /**
     * Null while the view is not attached to a window.
     */
    @Override
    public Display getDisplay(View view) {
        return view.getDisplay();
    }
}
