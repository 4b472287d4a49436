/*
 * Chooses and supplies a ViewHelper: getInstance returns a new ViewCompat17 on every call, and
 * subclasses provide the layer-type and display lookups. The concrete methods turn a LayerType
 * into its id or ask the view's display for its density.
 */
package com.vc.gui.logic.view;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.vc.data.enums.LayerType;

public abstract class ViewHelper {

    private final DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    public static ViewHelper getInstance() {
        return new ViewCompat17();
    }

    public void setLayerType(View view, LayerType layerType) {
        setLayerType(view, layerType.getId(), null);
    }

    /**
     * @return widget screen dpi.
     */
    public int getDpi(View view) {
        final Display display = getDisplay(view);
        // Fills the one DisplayMetrics object held by this instance instead of allocating a new
        // one on each call.
        display.getMetrics(mDisplayMetrics);
        return mDisplayMetrics.densityDpi;
    }

    public abstract void setLayerType(View view, int layerType, Paint paint);

    public abstract Display getDisplay(View view);
}
