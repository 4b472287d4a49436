package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;

import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;

import java.util.UUID;

/**
 * One audio device as the lists hold it: an input side, an output side or both. A side the device
 * lacks is NONEXISTENT and its params are invalid. A new descriptor has id -1 until
 * AudioDevicesList gives it one.
 */
public class AudioDeviceDescriptor {
    private int mId = -1;
    private final AudioInDeviceType mTypeIn;
    private final AudioOutDevice mTypeOut;
    private final DevParams mInParams;
    private final DevParams mOutParams;
    private final UUID mUuid;
    private boolean mReady = true;
    private AudioDeviceDescriptor mComplementary;

    public String description;

    public AudioDeviceDescriptor(AudioOutDevice typeOut) {
        this(AudioInDeviceType.NONEXISTENT, typeOut);
    }

    public AudioDeviceDescriptor(AudioInDeviceType typeIn) {
        this(typeIn, AudioOutDevice.NONEXISTENT);
    }

    public AudioDeviceDescriptor(AudioInDeviceType typeIn, AudioOutDevice typeOut) {
        this(typeIn, typeOut, null);
    }

    /**
     * A system input becomes the input side and a system output the output side; the info is kept
     * as that side's system params.
     */
    public AudioDeviceDescriptor(AudioDeviceInfo info) {
        this(info.isSource() ? AudioInDeviceType.find(info.getType()) : AudioInDeviceType.NONEXISTENT,
                info.isSink() ? AudioOutDevice.find(info.getType()) : AudioOutDevice.NONEXISTENT, info);
    }

    private AudioDeviceDescriptor(AudioInDeviceType typeIn, AudioOutDevice typeOut, AudioDeviceInfo info) {
        mTypeIn = typeIn;
        mTypeOut = typeOut;
        mInParams = new DevParams(typeIn == AudioInDeviceType.NONEXISTENT, info);
        mOutParams = new DevParams(typeOut == AudioOutDevice.NONEXISTENT, info);
        final int sysId = (info != null) ? info.getId() : -1;
        mUuid = UUID.nameUUIDFromBytes((typeIn + "/" + typeOut + "/" + sysId).getBytes());
        if (info != null && info.getProductName() != null && info.getProductName().length() > 0) {
            description = info.getProductName().toString();
        } else {
            description = (isOutput() ? typeOut : typeIn).toString();
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public AudioInDeviceType getTypeIn() {
        return mTypeIn;
    }

    public AudioOutDevice getTypeOut() {
        return mTypeOut;
    }

    public boolean isInput() {
        return mTypeIn != AudioInDeviceType.NONEXISTENT;
    }

    public boolean isOutput() {
        return mTypeOut != AudioOutDevice.NONEXISTENT;
    }

    /**
     * A device that is not ready stays listed but is never selected.
     */
    public boolean isReady() {
        return mReady;
    }

    public void setReady(boolean ready) {
        mReady = ready;
    }

    public boolean hasComplementary() {
        return mComplementary != null;
    }

    /**
     * The other direction of the same physical device (a headset's microphone for its earphone),
     * or null.
     */
    public AudioDeviceDescriptor getComplementary() {
        return mComplementary;
    }

    public void setComplementary(AudioDeviceDescriptor complementary) {
        mComplementary = complementary;
    }

    /**
     * Forgets the setup failures of earlier sessions, so the device is tried again.
     */
    public void resetCheckedState() {
        mInParams.setSetupFailed(false);
        mOutParams.setSetupFailed(false);
    }

    public DevParams getParams(boolean isOut) {
        return isOut ? mOutParams : mInParams;
    }

    public DevParams getInParams() {
        return mInParams;
    }

    public DevParams getOutParams() {
        return mOutParams;
    }

    public UUID getUUID() {
        return mUuid;
    }

    @Override
    public String toString() {
        return "id:" + mId + " in:" + mTypeIn + " out:" + mTypeOut + (mReady ? "" : " not ready") +
                (hasComplementary() ? " paired with " + mComplementary.getId() : "") + " " + description;
    }

    /**
     * One direction of a device: its system info (null for the fixed devices) and what the last
     * session negotiated on it.
     */
    public static class DevParams {
        private final boolean mInvalid;
        private final AudioDeviceInfo mSysParams;
        private boolean mSetupFailed;
        private int mSampleRate;
        private int mSamplesCount;

        DevParams(boolean invalid, AudioDeviceInfo sysParams) {
            mInvalid = invalid;
            mSysParams = invalid ? null : sysParams;
        }

        public boolean isInvalid() {
            return mInvalid;
        }

        public boolean isSetupFailed() {
            return mSetupFailed;
        }

        public void setSetupFailed(boolean setupFailed) {
            mSetupFailed = setupFailed;
        }

        public AudioDeviceInfo getSysParams() {
            return mSysParams;
        }

        public int getSampleRate() {
            return mSampleRate;
        }

        void setParams(int sampleRate, int samplesCount) {
            mSampleRate = sampleRate;
            mSamplesCount = samplesCount;
        }
    }
}
