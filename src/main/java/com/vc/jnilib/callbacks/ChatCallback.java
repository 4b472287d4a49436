package com.vc.jnilib.callbacks;

import com.vc.TrueConfSDK;
import com.vc.app.App;

/**
 * Takes the chat messages the engine hands over.
 */
public class ChatCallback {

    /**
     * Called by the engine with a message to the user: it is kept in the chat history as unread,
     * the chat notification is posted, and then the listeners hear of it.
     */
    public static void onChatMessage(String fromUser, String toUser, String nickName, String text) {
        App.getManagers().getData().getChatDbManager().addMsgToHistory(fromUser, toUser, text, null,
                true, false, true, false, "");
        App.getManagers().getData().getNotificationsStorage().updateChatNotify(true);
        TrueConfSDK.getInstance().onChatMessageReceived(toUser, fromUser, nickName, text);
    }
}
