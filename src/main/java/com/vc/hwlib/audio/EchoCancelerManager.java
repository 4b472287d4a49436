package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.os.Build;

import com.vc.interfaces.CustomAudioEffect;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class EchoCancelerManager implements CustomAudioEffect {
    /**
     * Each call creates a new EchoCancelerManagerImpl16, so every caller owns its own instance.
     */
    public static EchoCancelerManager create() {
        return new EchoCancelerManagerImpl16();
    }

    public abstract void initAudioSource(AudioRecord audioRecord);
}
