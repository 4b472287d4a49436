package com.vc.data;

/**
 * Sorts audio device codes into kinds. The codes are those of AudioInDeviceType and AudioOutDevice:
 * the AudioDeviceInfo types plus 100 (Miracast), 101 (USB camera) and 200 (nonexistent).
 */
public class AudioDeviceConstants {
    private static final int[] HEADSET = {3, 7, 22};
    private static final int[] WIRED = {3, 4, 5, 6, 11, 12, 13, 19, 22, 101};
    private static final int[] USB = {11, 12, 22, 101};
    private static final int[] BLUETOOTH = {7, 8};
    private static final int[] EMBEDDED = {1, 2, 15};
    /**
     * Earpiece, speaker, built-in mic, wired, Bluetooth and USB headsets and headphones, USB
     * devices and cameras. HDMI, tuners, telephony, bus, IP, line and dock are left out.
     */
    private static final int[] USABLE_IN_PHONE = {1, 2, 3, 4, 7, 8, 11, 12, 15, 22, 101};

    private AudioDeviceConstants() {
    }

    /**
     * Wired, Bluetooth SCO and USB headsets: devices with both a microphone and an earphone.
     */
    public static boolean isHeadset(int type) {
        return contains(HEADSET, type);
    }

    public static boolean isWired(int type) {
        return contains(WIRED, type);
    }

    public static boolean isUsb(int type) {
        return contains(USB, type);
    }

    public static boolean isBlueTooth(int type) {
        return contains(BLUETOOTH, type);
    }

    /**
     * Earpiece, speaker and built-in microphone.
     */
    public static boolean isEmbedded(int type) {
        return contains(EMBEDDED, type);
    }

    public static boolean usableInPhone(int type) {
        return contains(USABLE_IN_PHONE, type);
    }

    private static boolean contains(int[] types, int type) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
