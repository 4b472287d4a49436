/*
 * Wraps the platform AutomaticGainControl effect for one audio session behind the
 * GainControlManager calls. initAudioSource, given a session id or an AudioRecord whose id it
 * reads, has to run first: isEnabled, setEnabled and release throw IllegalStateException until it
 * has. After that, each of them acts on the effect only when one was created.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GainControlManagerImpl16 extends GainControlManager {
    /**
     * Null when the effect is unavailable or its creation threw.
     */
    private AutomaticGainControl mAgc;
    private boolean mIsInited;

    /**
     * Marks the object inited even if creation fails. mAgc then stays null and the other methods
     * do nothing.
     */
    @Override
    public void initAudioSource(int audioSessionId) {
        try {
            // Availability is checked before create, and any Throwable from the platform, errors
            // included, is caught and printed rather than passed to the caller.
            if (AutomaticGainControl.isAvailable()) {
                mAgc = AutomaticGainControl.create(audioSessionId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mIsInited = true;
    }

    @Override
    public void initAudioSource(AudioRecord audioRecord) {
        initAudioSource(audioRecord.getAudioSessionId());
    }

    @Override
    public boolean isAvailable() {
        try {
            return AutomaticGainControl.isAvailable();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gain control is not probed: available counts as usable.
     */
    @Override
    public boolean isUsable() {
        return isAvailable();
    }

    @Override
    public boolean isEnabled() {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        return (mAgc != null ? mAgc.getEnabled() : false);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        // Compares with the effect's current state so that setEnabled reaches the effect only on a
        // real change.
        if (mAgc != null && isEnabled != mAgc.getEnabled()) {
            mAgc.setEnabled(isEnabled);
        }
    }

    @Override
    public void release() {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        if (mAgc != null) {
            mAgc.release();
        }
    }
}
