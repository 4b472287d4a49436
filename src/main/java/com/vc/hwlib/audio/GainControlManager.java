/*
 * Provides a factory for the automatic gain control wrapper that is attached to recorders.
 * getInstance returns a new GainControlManagerImpl16 on every call. DefaultGainControlManagerImpl
 * does nothing and reports the effect as unavailable, unusable and disabled.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.os.Build;

import com.vc.interfaces.CustomAudioEffect;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class GainControlManager implements CustomAudioEffect {
    public static GainControlManager getInstance() {
        return new GainControlManagerImpl16();
    }

    /**
     * Takes a recorder, alongside the form taking a session id that CustomAudioEffect declares.
     */
    public abstract void initAudioSource(AudioRecord audioRecord);

    private static final class DefaultGainControlManagerImpl extends GainControlManager {

        @Override
        public void initAudioSource(int audioSessionId) {
        }

        @Override
        public void initAudioSource(AudioRecord audioRecord) {
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean isUsable() {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void setEnabled(boolean isEnabled) {
        }

        @Override
        public void release() {
        }
    }
}
