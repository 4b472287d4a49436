/*
 * Wraps the platform AcousticEchoCanceler for one recorder session and catches any Throwable from
 * the effect API. initAudioSource must run before isEnabled, setEnabled or release, which throw
 * otherwise. After it has run, a missing effect makes those calls do nothing and isEnabled return
 * false. isUsable tests once, with a throwaway MIC recorder, whether the effect can really be
 * enabled, and caches OK or BROKEN for every instance.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import com.vc.data.enums.FirstAudioEffectCheckState;

import java.util.concurrent.atomic.AtomicReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class EchoCancelerManagerImpl16 extends EchoCancelerManager {
    private static final boolean PRINT_LOG = false;
    private static final String TAG = EchoCancelerManagerImpl16.class.getSimpleName();
    /**
     * Static, so the first test result is shared by every instance; null means no test has run
     * yet.
     */
    private static AtomicReference sFirstAecCheckState = new AtomicReference(null);
    private AcousticEchoCanceler mAec;
    private boolean mIsInited;

    @Override
    public void initAudioSource(int audioSessionId) {
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                mAec = AcousticEchoCanceler.create(audioSessionId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The manager is marked inited even when the effect is unavailable or create throws, so
        // mAec can still be null after this.
        mIsInited = true;
    }

    @Override
    public boolean isAvailable() {
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isUsable() {
        if (!isAvailable()) {
            return false;
        }
        // Only OK and BROKEN return early; null or any other value runs the test.
        FirstAudioEffectCheckState firstCheckState = (FirstAudioEffectCheckState) sFirstAecCheckState.get();
        if (firstCheckState != null) {
            switch (firstCheckState) {
                case BROKEN:
                    return false;
                case OK:
                    return true;
            }
        }
        boolean ret = false;
        AudioRecord ar = null;
        try {
            // The test recorder uses the default recorder rate and the buffer size of that rate's
            // settings.
            ar = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioSettings.getSampleRateDefaultRecorder(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioSettings.getSettingsForRate(AudioSettings.getSampleRateDefaultRecorder()).audioRecorderBufferSizeInBytes);
            initAudioSource(ar.getAudioSessionId());
        } catch (Throwable e) {
            Log.e(TAG, "Have some problem with init AudioRecord. AudioRecord throw IllegalArgumentException");
        }

        // Check whether the echo canceler actually works
        if (mAec != null) {
            setEnabled(true);
            // The effect is enabled and then read back, and only a true reading counts as OK. It
            // is released afterwards, so this instance holds no effect once the test is done.
            ret = mAec.getEnabled();
            sFirstAecCheckState.set((ret ? FirstAudioEffectCheckState.OK : FirstAudioEffectCheckState.BROKEN));
            mAec.release();
            mAec = null;
        } else {
            // Reached when the recorder or the effect could not be created, and BROKEN is cached
            // in that case too.
            sFirstAecCheckState.set(FirstAudioEffectCheckState.BROKEN);
        }
        if (ar != null) {
            ar.release();
        }

        return ret;
    }

    @Override
    public boolean isEnabled() {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        return (mAec != null ? mAec.getEnabled() : false);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        if (mAec != null){
            // setEnabled is called on the effect only when the wanted value differs from the
            // current one.
            if (isEnabled != mAec.getEnabled()) {
                mAec.setEnabled(isEnabled);
            }
        }
    }

    @Override
    public void release() {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        if (mAec != null) {
            mAec.release();
        }
    }

    @Override
    public void initAudioSource(AudioRecord audioRecord) {
        initAudioSource(audioRecord.getAudioSessionId());
    }
}
