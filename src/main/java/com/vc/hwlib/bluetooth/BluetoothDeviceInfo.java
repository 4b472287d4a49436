/*
 * Captures a Bluetooth device's name, address and class codes, plus whether it can play and record
 * audio, as an immutable value for comparison and logging. The constructor used fixes the audio
 * flags: the A2DP overload marks output only, the headset overload marks input and output. Device
 * fields are read once into the nested InfoVars, which keeps -1 class codes and empty strings when
 * the device refuses access or reports no class. Static helpers classify raw class codes and turn
 * them into the readable names used by toString.
 */
package com.vc.hwlib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Objects;

@SuppressWarnings("ALL")
public class BluetoothDeviceInfo {
    /**
     * The profile object only selects this overload and is not stored, so two infos for one device
     * differ only in their flags.
     */
    public BluetoothDeviceInfo(@NonNull BluetoothA2dp a2dp, @NonNull BluetoothDevice device) {
        m_hasAudioRender = true;
        m_hasAudioCapturer = false;
        m_info = new InfoVars(device);
    }

    public BluetoothDeviceInfo(@NonNull BluetoothHeadset headset, @NonNull BluetoothDevice device) {
        m_hasAudioRender = true;
        m_hasAudioCapturer = true;
        m_info = new InfoVars(device);
    }

    @Override
    public final boolean equals(Object o) {
        // Requires the exact class, so a subclass instance never compares equal; the identity
        // shortcut comes after the cast.
        if (o == null || !o.getClass().equals(BluetoothDeviceInfo.class)) return false;
        BluetoothDeviceInfo info = (BluetoothDeviceInfo)o;
        if (info == this) return true;
        return m_hasAudioRender == info.m_hasAudioRender &&
               m_hasAudioCapturer == info.m_hasAudioCapturer &&
               m_info.equals(info.m_info);
    }

    @Override
    public final int hashCode() {
        // Hashes the same six values that equals compares, so equal objects get equal hash codes.
        return Objects.hash(m_hasAudioRender, m_hasAudioCapturer, m_info.classMajor, m_info.classBt,
                m_info.address, m_info.name);
    }

    public final int getClassMajor() {
        return m_info.classMajor;
    }

    public final String getName() {
        return m_info.name;
    }

    public final boolean isAudio() {
        return isAudioInput() || isAudioOutput();
    }

    public final boolean isAudioInput() {
        return m_hasAudioCapturer;
    }

    public final boolean isAudioOutput() {
        return m_hasAudioRender;
    }

    /**
     * Needs both flags, so an object made through the A2DP constructor never counts as a headset,
     * whatever its class code.
     */
    public final boolean isHeadset() {
        return m_hasAudioCapturer && m_hasAudioRender && isHeadset(m_info.classBt);
    }

    /**
     * Quiet means output that is not a loudspeaker: true with no output at all, for a headset, or
     * for the headphones class. An A2DP car audio device gives false.
     */
    public final boolean isAudioQuiet() {
        return !isAudioOutput() ||
               isHeadset() ||
               m_info.classBt == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES;
    }

    /**
     * Works on a raw class code rather than an instance. Headset codes pass first, then the listed
     * capture classes; car audio appears here and in hasAudioOutput, so it counts both ways.
     */
    public static final boolean hasAudioInput(int btClass) {
        if (isHeadset(btClass)) return true;

        switch (btClass) {
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                return true;
        }

        return false;
    }

    public static final boolean hasAudioOutput(int btClass) {
        if (isHeadset(btClass)) return true;

        switch (btClass) {
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                return true;
        }

        return false;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Bluetooth device info:\n");
        result.append("Name: ").append(m_info.name).append('\n');
        result.append("Address: ").append(m_info.address).append('\n');
        // For a headset-profile device with the handsfree class this reads "Has audio: input
        // output [quiet]".
        if (isAudio()) {
            result.append("Has audio: ");
            if (isAudioInput()) result.append("input ");
            if (isAudioOutput()) {
                result.append("output [");
                // "not" is printed when isAudioQuiet is false, as for an A2DP car audio device,
                // giving "output [not quiet]".
                if (!isAudioQuiet()) result.append("not ");
                result.append("quiet]");
            }
            result.append('\n');
        }
        else result.append("No audio\n");
        result.append("Class major ").append(strDeviceClassMajor(m_info.classMajor)).append(" class ").append(strDeviceClass(m_info.classBt));
        return result.toString();
    }

    public static final String strDeviceClassMajor(int val) {
        switch (val) {
            case BluetoothClass.Device.Major.COMPUTER: return "COMPUTER";
            case BluetoothClass.Device.Major.PHONE: return "PHONE";
            case BluetoothClass.Device.Major.NETWORKING: return "NETWORKING";
            case BluetoothClass.Device.Major.AUDIO_VIDEO: return "AUDIO_VIDEO";
            case BluetoothClass.Device.Major.PERIPHERAL: return "PERIPHERAL";
            case BluetoothClass.Device.Major.IMAGING: return "IMAGING";
            case BluetoothClass.Device.Major.WEARABLE: return "WEARABLE";
            case BluetoothClass.Device.Major.TOY: return "TOY";
            case BluetoothClass.Device.Major.HEALTH: return "HEALTH";
        }
        // Unlisted codes, including the -1 default from InfoVars, print as, for example,
        // "UNKNOWN=-1".
        return "UNKNOWN=" + Integer.toString(val);
    }

    @SuppressWarnings("deprecation")
    public static final String strDeviceClass(int val) {
        switch (val) {
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET: return "WEARABLE_HEADSET";
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE: return "HANDSFREE";
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE: return "MICROPHONE";
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER: return "LOUDSPEAKER";
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES: return "HEADPHONES";
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO: return "PORTABLE_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO: return "CAR_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX: return "SET_TOP_BOX";
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO: return "HIFI_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_VCR: return "VCR";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA: return "VIDEO_CAMERA";
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER: return "CAMCORDER";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER: return "VIDEO_DISPLAY_AND_LOUDSPEAKER";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING: return "VIDEO_CONFERENCING";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY: return "VIDEO_GAMING_TOY";
            case BluetoothClass.Device.WEARABLE_JACKET: return "WEARABLE_JACKET";
            case BluetoothClass.Device.WEARABLE_HELMET: return "WEARABLE_HELMET";
            case BluetoothClass.Device.WEARABLE_GLASSES: return "WEARABLE_GLASSES";
        }
        return "UNKNOWN=" + Integer.toString(val);
    }

    /**
     * The helmet and glasses wearable codes count as headsets alongside the two audio codes, so a
     * helmet class also gets true from hasAudioInput and hasAudioOutput.
     */
    public static final boolean isHeadset(int btClass) {
        return btClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
               btClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
               btClass == BluetoothClass.Device.WEARABLE_HELMET ||
               btClass == BluetoothClass.Device.WEARABLE_GLASSES;
    }

    private static class InfoVars {
        public final int classMajor;
        public final int classBt;
        public final String name;
        public final String address;

        @SuppressLint("MissingPermission")
        public InfoVars(@NonNull BluetoothDevice device) {
            // These defaults remain when getBluetoothClass returns null or a SecurityException
            // ends the try early. A throw from getAddress keeps the name already read but leaves
            // the address null.
            int classMajor = -1;
            int classBt = -1;
            String name = null;
            String address = null;

            try {
                BluetoothClass btClass = device.getBluetoothClass();
                name = device.getName();
                address = device.getAddress();
                if (btClass != null) {
                    classMajor = btClass.getMajorDeviceClass();
                    classBt = btClass.getDeviceClass();
                }
            }
            catch (SecurityException ex) {
                // The exception is only logged, so construction still finishes with whatever
                // values were read.
                Log.e(TAG, ex.getMessage());
            }

            this.classMajor = classMajor;
            this.classBt = classBt;
            // A null name or address becomes an empty string, so equals can call address.equals
            // and name.equals without a null check.
            this.name = name == null ? new String() : name;
            this.address = address == null ? new String() : address;
        }

        @Override
        public final boolean equals(Object o) {
            // Follows the same exact-class rule as the outer equals and compares all four fields.
            if (o == null || !o.getClass().equals(InfoVars.class)) return false;
            InfoVars info = (InfoVars)o;
            if (info == this) return true;
            return classMajor == info.classMajor &&
                    classBt == info.classBt &&
                    address.equals(info.address) &&
                    name.equals(info.name);
        }
    }

    private static final String TAG = BluetoothDeviceInfo.class.getSimpleName();

    final private InfoVars m_info;
    final private boolean m_hasAudioRender;
    final private boolean m_hasAudioCapturer;
}
