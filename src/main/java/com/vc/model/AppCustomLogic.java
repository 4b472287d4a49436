package com.vc.model;

import android.net.Uri;

import com.vc.app.App;
import com.vc.interfaces.AppCustomizableBehavior;

/**
 * Base of a product's customisation. It is built before the SDK has a context, so the context is
 * read only when needed.
 */
public abstract class AppCustomLogic implements AppCustomizableBehavior {

    /**
     * @return true if the product handles a link with this data
     */
    protected abstract boolean isNeedHandle(Uri data);

    public String getPackageName() {
        return App.getAppContext().getPackageName();
    }
}
