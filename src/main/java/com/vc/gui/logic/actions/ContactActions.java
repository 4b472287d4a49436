package com.vc.gui.logic.actions;

import android.content.Context;

import com.vc.app.App;
import com.vc.interfaces.IConferenceManager;
import com.vc.utils.LibUtils;

/**
 * Actions on a contact that the SDK and the link handler start.
 */
public class ContactActions {

    /**
     * Calls a peer, or joins the conference with this id when isConference is true.
     *
     * @return true when the engine started the call
     */
    public static boolean makeCall(Context context, String id, boolean scout, boolean isConference) {
        IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
        if (isConference) {
            return conferenceManager.joinByConferenceId(context, id);
        }
        return conferenceManager.call(context, id, LibUtils.getInstance().getDisplayName(id), scout);
    }
}
