package com.vc.hwlib.audio;

/**
 * Capture (direction 0) or render (direction 1) on one device, for one AudioManager stream.
 */
public class AudioSession {
    private final AudioDeviceDescriptor mDevice;
    private final int mDirection;
    private final int mStream;

    public AudioSession(AudioDeviceDescriptor device, int direction, int stream) {
        mDevice = device;
        mDirection = direction;
        mStream = stream;
    }

    public AudioDeviceDescriptor device() {
        return mDevice;
    }

    /**
     * The device's params for the session's direction.
     */
    public AudioDeviceDescriptor.DevParams getParams() {
        return mDevice.getParams(mDirection == 1);
    }

    public int getDirection() {
        return mDirection;
    }

    public int getStream() {
        return mStream;
    }

    /**
     * Stores the negotiated rate and the buffer length in samples on the device's params.
     */
    public void setDevParams(int sampleRate, int samplesCount) {
        getParams().setParams(sampleRate, samplesCount);
    }
}
