package com.vc.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    /**
     * A null drawable removes the background.
     */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
