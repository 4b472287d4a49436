package com.vc.interfaces.observer;

import java.util.List;

/**
 * Result of the social icon download.
 */
public interface OnSocialIconsReceivedListener {
    void onReceived(List webIcons);
    void onFailed();
}
