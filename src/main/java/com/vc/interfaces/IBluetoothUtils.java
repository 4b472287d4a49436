/*
 * Declares Bluetooth headset queries: saved and connected headset types, a device's type, and the
 * bonded devices as a set or as text.
 */
package com.vc.interfaces;

import android.bluetooth.BluetoothDevice;

import com.vc.data.enums.HeadsetType;

import java.util.Set;

public interface IBluetoothUtils {

    HeadsetType getSavedBtAudioDevice();

    HeadsetType getConnectedBtAudio();
    HeadsetType getBtDeviceType(BluetoothDevice device);

    Set getBondedDevices();
    String getBondedDevicesInfo();
    void getDeviceInfo(StringBuilder sb, BluetoothDevice bd);

}
