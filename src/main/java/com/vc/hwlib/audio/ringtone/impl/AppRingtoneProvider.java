/*
 * Supplies the device's default ringtones and notification sounds as observable title-to-URI maps
 * through one shared instance held by a lazy holder class. Each provide method creates its
 * LiveData on the first call, starts one background query on the shared executor, and returns that
 * same LiveData on later calls. Observers see no value until the query posts its map.
 */
package com.vc.hwlib.audio.ringtone.impl;

import android.database.Cursor;
import android.media.RingtoneManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.vc.app.App;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneProvider;
import com.vc.utils.ConcurrencyUtils;

import java.util.Map;
import java.util.TreeMap;

public class AppRingtoneProvider implements IRingtoneProvider {
    private MutableLiveData defaultMelodies;
    private MutableLiveData defaultNotificationSounds;

    private AppRingtoneProvider() {}

    public static AppRingtoneProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public LiveData provideDefaultMelodies() {
        if (defaultMelodies == null) {
            defaultMelodies = new MutableLiveData();
            // The query runs off the calling thread; postValue in obtainDefaultMelodies hands the
            // finished map back to observers on the main thread.
            ConcurrencyUtils.provideExecutor().execute(() -> {
                    obtainDefaultMelodies(new RingtoneManager(App.getAppContext()));
            });
        }

        return defaultMelodies;
    }

    @Override
    public LiveData provideDefaultNotificationSounds() {
        if (defaultNotificationSounds == null) {
            defaultNotificationSounds = new MutableLiveData();
            ConcurrencyUtils.provideExecutor().execute(() -> {
                obtainDefaultNotificationSounds(new RingtoneManager(App.getAppContext()));
            });
        }

        return defaultNotificationSounds;
    }

    private void obtainDefaultMelodies(RingtoneManager manager) {
        Map defaultMelodies = obtain(manager, RingtoneManager.TYPE_RINGTONE);
        this.defaultMelodies.postValue(defaultMelodies);
    }

    private void obtainDefaultNotificationSounds(RingtoneManager manager) {
        Map notificationSounds = obtain(manager, RingtoneManager.TYPE_NOTIFICATION);
        defaultNotificationSounds.postValue(notificationSounds);
    }

    /**
     * Both provide paths end here with their own type mask. Rows go into a TreeMap keyed by title,
     * so entries are sorted by title and a later row with a repeated title replaces the earlier
     * one. Each value joins the row's URI column, a slash and its ID column. The cursor is closed
     * once every row has been read.
     */
    private Map obtain(RingtoneManager manager, int typeMask) {
        manager.setType(typeMask);
        Cursor cursor = manager.getCursor();
        Map<String, String> titleUrlMap = new TreeMap<>();

        while (cursor.moveToNext()) {
            String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            titleUrlMap.put(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), uri);
        }

        cursor.close();
        return titleUrlMap;
    }

    static class Holder {
        static final AppRingtoneProvider INSTANCE = new AppRingtoneProvider();
    }


}
