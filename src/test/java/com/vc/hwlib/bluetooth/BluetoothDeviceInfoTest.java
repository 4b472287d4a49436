/*
 * Checks how BluetoothDeviceInfo describes one device depending on the profile type it was built
 * from. Built from the headset profile, a wearable-headset device is a headset with input, output
 * and the quiet flag; built from A2DP it is output only and not quiet. The profile objects are
 * null, so only the chosen constructor differs. device builds a shadow device with a fixed name,
 * address and class.
 */
package com.vc.hwlib.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceInfoTest {

    @Test
    public void headsetProfileDescribesClassAndBothRoles() {
        BluetoothDevice device = device(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        BluetoothDeviceInfo info = new BluetoothDeviceInfo((BluetoothHeadset) null, device);
        assertTrue(info.isHeadset() && info.isAudioInput() && info.isAudioOutput() && info.isAudioQuiet());
        assertEquals(BluetoothClass.Device.Major.AUDIO_VIDEO, info.getClassMajor());
        // toString gives the name and address, the audio roles with quiet in brackets, and the
        // class constants by name.
        assertEquals("Bluetooth device info:\nName: Buds\nAddress: 00:11:22:33:44:55\nHas audio: input output [quiet]\n"
                + "Class major AUDIO_VIDEO class WEARABLE_HEADSET", info.toString());
    }

    @Test
    public void a2dpProfileIsOutputOnlyAndNeverAHeadset() {
        BluetoothDevice device = device(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        BluetoothDeviceInfo a2dp = new BluetoothDeviceInfo((BluetoothA2dp) null, device);
        assertFalse(a2dp.isHeadset() || a2dp.isAudioInput());
        assertFalse(a2dp.isAudioQuiet());
        // Equality depends on the profile as well as the device, so the same device seen through
        // the other profile is not equal.
        assertNotEquals(a2dp, new BluetoothDeviceInfo((BluetoothHeadset) null, device));
        assertEquals(a2dp, new BluetoothDeviceInfo((BluetoothA2dp) null, device));
    }

    private static BluetoothDevice device(int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Buds");
        // BluetoothClass has no public constructor taking a class value, so it is built by
        // reflection.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
        return device;
    }
}
