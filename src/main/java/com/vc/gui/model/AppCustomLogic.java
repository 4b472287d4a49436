/*
 * Handles incoming URIs only when their scheme is one of two fixed values, plays a packaged raw
 * sound for chat notifications, and turns the buzz popup off.
 */
package com.vc.gui.model;

import android.net.Uri;

import com.vc.videochat.R;

import java.util.HashSet;

public class AppCustomLogic extends com.vc.model.AppCustomLogic {

    private final static HashSet SCHEME_SET = new HashSet();

    static {
        SCHEME_SET.add("trueconf");
        SCHEME_SET.add("visicall");
    }

    @Override
    protected boolean isNeedHandle(Uri data) {
        // A URI without a scheme yields null, which this set does not contain, so such a URI is
        // not handled.
        return SCHEME_SET.contains(data.getScheme());
    }

    @Override
    public Uri getChatNotificationSound() {
        return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tc_incom_msg);
    }

    @Override
    public boolean isShowBuzzPopup() {
        return false;
    }

}
