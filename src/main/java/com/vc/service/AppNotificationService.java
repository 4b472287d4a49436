package com.vc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.contacts.MyProfile;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.StatusBarResources;
import com.vc.model.ActivitySwitcher;
import com.vc.model.NotifyHelper;
import com.vc.videochat.R;

/**
 * Owns the app-state notification. ACTION_START_SERVICE_FOREGROUND posts it and keeps the service
 * in the foreground; ACTION_START_SERVICE_BACKGROUND removes it and stops the service.
 */
public class AppNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (CustomIntent.ACTION_START_SERVICE_FOREGROUND.equals(action)) {
            NotifyHelper.NotifyEventHolder holder = createAppStateNotify();
            startForeground(holder.id, holder.notification);
            return START_NOT_STICKY;
        }

        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Posted under the reserved id R.string.id_notification_app_state: the app name over the own
     * id, opening the call screen; its clear button sends the reject extra there.
     */
    private NotifyHelper.NotifyEventHolder createAppStateNotify() {
        int id = R.string.id_notification_app_state;
        int iconId = App.getGuiHelper().getStatusBarResources().getIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE);
        int bigIconId = App.getGuiHelper().getStatusBarResources().getBigIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE);
        Intent openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CALL));
        openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String title = App.getName();
        return NotifyHelper.getInstance().createNotification(id, openIntent, null, iconId, bigIconId, null,
                title, title, MyProfile.getMyId(), false, false, false, 0, 0, null, null,
                NotificationsStorage.getInstance().getActions(NotificationsStorage.NOTIFICAITON_ACTION_APP_STATUS, null, id,
                        NotificationsStorage.NOTIFICATION_TYPE_APP_STATUS),
                0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
