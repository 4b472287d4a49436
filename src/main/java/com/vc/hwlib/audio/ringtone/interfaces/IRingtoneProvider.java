/*
 * Contract for fetching default ringtone and notification sound lists as LiveData.
 */
package com.vc.hwlib.audio.ringtone.interfaces;

import androidx.lifecycle.LiveData;

public interface IRingtoneProvider {
    LiveData provideDefaultMelodies();
    LiveData provideDefaultNotificationSounds();
}
