package com.vc.interfaces;

/**
 * Drawable ids of the notification icons.
 */
public interface StatusBarResources {

    enum StatusBarResource {
        MSG,
        IN_CONFERENCE,
        WARNING,
        NEW_CONTACT_ADDED
    }

    /**
     * The small icon shown in the status bar.
     */
    int getIconId(StatusBarResource resource);

    /**
     * The large icon shown in the notification.
     */
    int getBigIconId(StatusBarResource resource);
}
