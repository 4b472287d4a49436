/*
 * Supplies the status bar icon ids that non-GUI code asks for, through one NotificationIcons
 * instance made when the helper is built. Each resource kind maps to a platform drawable, with a
 * small icon and a larger one for each kind.
 */
package com.vc.gui.logic;

import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.interfaces.StatusBarResources;

/**
 * Gives non-GUI code the resources it shows. Built during App's class init, so it holds no
 * context.
 */
public class GuiHelper implements AppGuiCompatibilityHelper {

    private final StatusBarResources mStatusBarResources = new NotificationIcons();

    @Override
    public StatusBarResources getStatusBarResources() {
        return mStatusBarResources;
    }

    /**
     * The notification icons are the platform's own drawables.
     */
    private static class NotificationIcons implements StatusBarResources {

        @Override
        public int getIconId(StatusBarResource resource) {
            // MSG and any kind not listed above fall through to the chat icon, so a new enum value
            // gets a chat icon rather than an error.
            switch (resource) {
                case IN_CONFERENCE:
                    return android.R.drawable.stat_sys_phone_call;
                case WARNING:
                    return android.R.drawable.stat_sys_warning;
                case NEW_CONTACT_ADDED:
                    return android.R.drawable.ic_menu_add;
                case MSG:
                default:
                    return android.R.drawable.stat_notify_chat;
            }
        }

        @Override
        public int getBigIconId(StatusBarResource resource) {
            // Uses the same grouping as getIconId for the larger icon: IN_CONFERENCE, WARNING and
            // NEW_CONTACT_ADDED have their own, and every other kind gets the chat one.
            switch (resource) {
                case IN_CONFERENCE:
                    return android.R.drawable.sym_action_call;
                case WARNING:
                    return android.R.drawable.ic_dialog_alert;
                case NEW_CONTACT_ADDED:
                    return android.R.drawable.ic_menu_myplaces;
                case MSG:
                default:
                    return android.R.drawable.sym_action_chat;
            }
        }
    }
}
