/*
 * Fills the device list from the platform and follows hot-plug changes. createDevicesList reads
 * every device from AudioManager.getDevices, skips unknown types, pairs matching inputs and
 * outputs and marks some devices not ready. The constructor registers an AudioDeviceCallback on
 * the given handler; until the list is built, any callback builds it. After that, added or removed
 * system devices are matched against a snapshot of the list and passed to the listener's
 * applyDevListDifference instead of being written to the list here. Matching system entries to
 * stored descriptors relies on equalADInfo.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.vc.data.AudioDeviceConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RequiresApi(23)
public class AudioDevicesManager23 extends AudioDevicesManager {
    /**
     * Uses the base class name, so both classes log under one tag.
     */
    private static final String TAG = AudioDevicesManager.class.getSimpleName();
    private AudioManager mAudioManager;
    private AudioDeviceCallback m_devListChangeListener = new AudioDevivesListListener();
    /**
     * When true, devices whose type AudioDeviceConstants.usableInPhone rejects are marked not
     * ready.
     */
    private final boolean m_autoSwitchDevices;

    private class AudioDevivesListListener extends AudioDeviceCallback {

        private AudioDevivesListListener() {
        }

        public void onAudioDevicesAdded(AudioDeviceInfo[] systemAudioDevices) {
            // If the list is not built yet, the whole device set is read instead of applying this
            // delta; the same holds for removals.
            if (m_devListInitialised) {
                addDevices(systemAudioDevices);
            } else {
                initDevicesList();
            }
        }

        public void onAudioDevicesRemoved(AudioDeviceInfo[] systemAudioDevices) {
            if (m_devListInitialised) {
                removeDevices(systemAudioDevices);
            } else {
                initDevicesList();
            }
        }
    }

    public AudioDevicesManager23(AudioManager audioManager, Handler handler,
            IDevicesListEventListener devListEventListener, boolean autoSwitchDevices) {
        super(devListEventListener);
        mAudioManager = audioManager;
        // Callbacks are delivered on the handler's thread from registration onward.
        mAudioManager.registerAudioDeviceCallback(m_devListChangeListener, handler);
        m_autoSwitchDevices = autoSwitchDevices;
    }

    /**
     * Unregisters the callback when the object is collected.
     */
    protected void finalize() {
        mAudioManager.unregisterAudioDeviceCallback(m_devListChangeListener);
    }

    /**
     * Two system entries describe the same device when they are identical, or when id, type and
     * source and sink roles all match; exactly one null gives false.
     */
    private static boolean equalADInfo(AudioDeviceInfo devSystemInfo, AudioDeviceInfo another) {
        if (devSystemInfo == another) {
            return true;
        }

        if ((devSystemInfo == null) || (another == null)) {
            return false;
        }

        return (devSystemInfo.getId() == another.getId()) &&
                (devSystemInfo.getType() == another.getType()) &&
                (devSystemInfo.isSource() == another.isSource()) &&
                (devSystemInfo.isSink() == another.isSink());
    }

    /**
     * Finds the stored descriptor whose input or output system info matches info, checking each
     * side only when info plays that role; returns null when none matches.
     */
    private static AudioDeviceDescriptor getDevice(List list, AudioDeviceInfo info) {
        final boolean isInput = info.isSource();
        final boolean isOutput = info.isSink();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            AudioDeviceDescriptor dev = (AudioDeviceDescriptor) iterator.next();
            if (isInput && dev.isInput() && equalADInfo(info, dev.getInParams().getSysParams())) {
                return dev;
            }
            if (isOutput && dev.isOutput() && equalADInfo(info, dev.getOutParams().getSysParams())) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Looks for devices of the same direction and type, and returns the first whose system info
     * equals ad's. If either side has no system info, the first of that type is returned. For
     * example, with two USB headset outputs, an ad carrying the second one's info gets the second
     * back. Requires an initialised list.
     */
    public AudioDeviceDescriptor getSimilarDevice(int direction, AudioDeviceDescriptor ad) {
        if (ad != null) {
            final AudioDevicesList.SearchAll search = new AudioDevicesList.SearchAll();
            search.add(AudioDevicesList.SearchDirection(direction));
            final com.vc.data.enums.AudioInDeviceType audioInType;
            final com.vc.data.enums.AudioOutDevice audioOutType;
            if (direction == 0) {
                audioInType = ad.getTypeIn();
                if (audioInType != com.vc.data.enums.AudioInDeviceType.NONEXISTENT) {
                    search.add(new AudioDevicesList.SearchByType(audioInType));
                } else {
                    return null;
                }
            } else {
                audioOutType = ad.getTypeOut();
                if (audioOutType != com.vc.data.enums.AudioOutDevice.NONEXISTENT) {
                    search.add(new AudioDevicesList.SearchByType(audioOutType));
                } else {
                    return null;
                }
            }
            final AudioDeviceInfo sysParams;
            List list;
            synchronized (this) {
                list = m_devList.lookupDevices(search);
            }
            if (direction == 0) {
                sysParams = ad.getInParams().getSysParams();
            } else {
                sysParams = ad.getOutParams().getSysParams();
            }

            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                final AudioDeviceDescriptor next = (AudioDeviceDescriptor) iterator.next();
                final AudioDeviceInfo nextSysParams;
                if (direction == 0) {
                    nextSysParams = next.getInParams().getSysParams();
                } else {
                    nextSysParams = next.getOutParams().getSysParams();
                }
                if ((sysParams == null) || (nextSysParams == null) || equalADInfo(sysParams, nextSysParams)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Returns false for every type, so only the usableInPhone check decides readiness.
     */
    private final boolean brokenDevice(com.vc.data.enums.AudioInDeviceType audioInDeviceType) {
        return false;
    }

    /**
     * Called from initDevicesList; a device whose type maps to NONEXISTENT in both directions is
     * only logged. Each added device is linked with a complementary already in the list, so a pair
     * forms whichever of the two the platform lists first.
     */
    protected AudioDevicesList createDevicesList() {
        final AudioDevicesList list = new AudioDevicesList();
        for (AudioDeviceInfo info : mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            final AudioDeviceDescriptor dev = new AudioDeviceDescriptor(info);
            if ((dev.getTypeOut() == com.vc.data.enums.AudioOutDevice.NONEXISTENT) && (dev.getTypeIn() == com.vc.data.enums.AudioInDeviceType.NONEXISTENT)) {
                Log.i(TAG, "Unknown device type " + info.getType() + " dev " + info.toString());
            } else {
                list.addDevice(dev);
                setupComplementary(list, dev);
                // Checks the output type when the device is an output, and the input type
                // otherwise.
                boolean notReady = m_autoSwitchDevices && !AudioDeviceConstants.usableInPhone(dev.isOutput() ? dev.getTypeOut().toInt() : dev.getTypeIn().toInt());
                if (notReady || brokenDevice(dev.getTypeIn())) {
                    dev.setReady(false);
                }
            }
        }
        return list;
    }

    /**
     * An output looks up the input type its output type maps to, and an input does the reverse;
     * the first list entry of that type is linked both ways. A device with neither role throws
     * IllegalStateException. Output is checked first, so a device with both roles is paired
     * through its output type only.
     */
    protected void setupComplementary(AudioDevicesList list, AudioDeviceDescriptor dev) {
        AudioDeviceDescriptor complementary = null;
        if (dev.isOutput()) {
            final com.vc.data.enums.AudioInDeviceType audioInDeviceType = dev.getTypeOut().getInputDevice();
            if (audioInDeviceType != com.vc.data.enums.AudioInDeviceType.NONEXISTENT) {
                complementary = list.lookupFirst(new AudioDevicesList.SearchByType(audioInDeviceType));
            }
        } else if (dev.isInput()) {
            final com.vc.data.enums.AudioOutDevice audioOutDevice = dev.getTypeIn().getOutputDevice();
            if (audioOutDevice != com.vc.data.enums.AudioOutDevice.NONEXISTENT) {
                complementary = list.lookupFirst(new AudioDevicesList.SearchByType(audioOutDevice));
            }
        } else {
            throw new IllegalStateException("Unknown dev type " + dev);
        }
        if (complementary != null) {
            complementary.setComplementary(dev);
            dev.setComplementary(complementary);
        }
    }

    /**
     * Snapshots the list under the lock, then, outside it, skips already known system devices and
     * builds descriptors for recognised types, marking readiness. The batch goes to the listener
     * under the lock with null as the removed list. Nothing is sent when every device was already
     * known or unrecognised.
     */
    private void addDevices(AudioDeviceInfo[] systemAudioDevices) {
        final List devices;
        final List toAdd = new ArrayList();
        synchronized (this) {
            devices = m_devList.lookupDevices(new AudioDevicesList.SearchAll());
        }
        for (AudioDeviceInfo devSystemInfo : systemAudioDevices) {
            if (PRINT_LOG) {
                Log.i(TAG, "Add device (system): id:" + devSystemInfo.getId() + " type:" + devSystemInfo.getType() + " name: " + devSystemInfo.getProductName());
            }
            if (devices != null && getDevice(devices, devSystemInfo) != null) {
                continue;
            }
            AudioDeviceDescriptor dev = new AudioDeviceDescriptor(devSystemInfo);
            if ((dev.getTypeOut() != com.vc.data.enums.AudioOutDevice.NONEXISTENT) || (dev.getTypeIn() != com.vc.data.enums.AudioInDeviceType.NONEXISTENT)) {
                // Marked not ready as createDevicesList does.
                boolean notReady = m_autoSwitchDevices && !AudioDeviceConstants.usableInPhone(dev.isOutput() ? dev.getTypeOut().toInt() : dev.getTypeIn().toInt());
                if (notReady || brokenDevice(dev.getTypeIn())) {
                    dev.setReady(false);
                }
                toAdd.add(dev);
            }
        }
        if (!toAdd.isEmpty()) {
            synchronized (this) {
                m_devListEventListener.applyDevListDifference(toAdd, null);
            }
        }
    }

    /**
     * Matches each removed system device against a snapshot of the list and ignores entries with
     * no match. If the snapshot is empty, only a log line is written.
     */
    private void removeDevices(AudioDeviceInfo[] systemAudioDevices) {
        final List list;
        synchronized (this) {
            list = m_devList.lookupDevices(new AudioDevicesList.SearchAll());
        }
        if ((list != null) && !list.isEmpty()) {
            final List toRemove = new ArrayList();
            for (AudioDeviceInfo devSystemInfo : systemAudioDevices) {
                if (PRINT_LOG) {
                    Log.i(TAG, "Remove device (system): id:" + devSystemInfo.getId() + " type:" + devSystemInfo.getType() + " name: " + devSystemInfo.getProductName());
                }
                final AudioDeviceDescriptor dev = getDevice(list, devSystemInfo);
                if (dev != null) {
                    toRemove.add(dev);
                }
            }
            if (!toRemove.isEmpty()) {
                synchronized (this) {
                    m_devListEventListener.applyDevListDifference(null, toRemove);
                }
            }
            return;
        }
        Log.i(TAG, "List is empty in removeDevices()");
    }
}
