package com.vc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vc.app.App;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.INotificationsStorage;

/**
 * Target of the notifications' delete intents: when the user swipes a notification away, the
 * storage forgets it, so the next update posts a new one instead of updating the removed one.
 */
public class CleanerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        INotificationsStorage notificationsStorage = App.getManagers().getData().getNotificationsStorage();
        if (CustomIntent.ACTION_CLEAR_CHAT_NOTIFICATION_ROW.equals(action)) {
            notificationsStorage.clearChatNotify();
        } else if (CustomIntent.ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW.equals(action)) {
            notificationsStorage.clearPeerAddedNotify();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
