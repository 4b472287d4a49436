package com.vc.interfaces;

import android.net.Uri;

/**
 * Hooks a product build can change.
 */
public interface AppCustomizableBehavior {
    Uri getChatNotificationSound();
    boolean isShowBuzzPopup();
}
