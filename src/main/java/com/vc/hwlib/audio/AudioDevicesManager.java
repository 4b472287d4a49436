/*
 * Keeps an in-memory list of audio input and output devices and chooses among them.
 * initDevicesList builds the list once through the overridable createDevicesList; the lookup,
 * addDevice and counting methods then read or change it while holding the object's monitor.
 * getNextDevice cycles through the valid devices of one direction in the list's selection order.
 * The inner BetterDevice compares a session's current device with candidates using that same
 * order. Initialisation and addDevice report to the IDevicesListEventListener given at
 * construction, and the static create factory returns the API 23 subclass.
 */
package com.vc.hwlib.audio;

import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.vc.data.enums.HeadsetType;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AudioDevicesManager {
    private static final String TAG = "AudioDevicesManager";
    protected static final boolean PRINT_LOG = true;

    private static final boolean CHANGE_VOLUME = false;
    private final AtomicInteger mVolume = new AtomicInteger(0);

    /**
     * Null until initDevicesList runs and guarded by this. getDevicesList and getDevice(int)
     * dereference it without checking m_devListInitialised, so they require the list to have been
     * built.
     */
    protected AudioDevicesList m_devList = null;
    protected boolean m_devListInitialised = false;
    protected final IDevicesListEventListener m_devListEventListener;

    /**
     * Holds a HeadsetType that the base createDevicesList reads to decide whether a wired headset,
     * wired headphones or neither is added.
     */
    public final AtomicReference mWiredHeadset = new AtomicReference(HeadsetType.NONE);
    public final AtomicBoolean mFaceProximity = new AtomicBoolean(false);
    

    public static AudioDevicesManager create(
            AudioManager audioManager, Handler handler,
            IDevicesListEventListener devListEventListener, boolean autoSwitchDevices) {
        
        // Every caller gets the AudioManager-backed subclass, which registers its device callback
        // on the given handler during construction.
        return new AudioDevicesManager23(audioManager, handler, devListEventListener, autoSwitchDevices);
    }

    public AudioDevicesManager(IDevicesListEventListener devListEventListener) {
        m_devListEventListener = devListEventListener;
    }

    /**
     * Groups both filters under SearchAll, so a device must match the direction and also be valid
     * for that direction.
     */
    private AudioDevicesList.ISearchBuilder filterValidAndDirection (int direction) {
        final AudioDevicesList.SearchAll result = new AudioDevicesList.SearchAll();
        result.add(AudioDevicesList.SearchDirection(direction));
        result.add(new AudioDevicesList.SearchValid(direction, true));
        return result;
    }

    public List getDevicesList(int direction) {
        AudioDevicesList.ISearchBuilder search = filterValidAndDirection(direction);
        // Precondition: initDevicesList has run, because m_devList is used here without the
        // initialised check.
        synchronized (this) {
            return m_devList.lookupDevices(search);
        }
    }

    /**
     * Tells getNextDevice where to continue. Direction 0 means input and any other value means
     * output, as toString prints. A negative next_after_dev_id, -1 by default, means start from
     * the first device.
     */
    public static class DeviceFilter {
        public int next_after_dev_id;
        public final int direction;
        private final DeviceFilterFlags m_flag;

        DeviceFilter(int direction) {
            this.direction = direction;
            next_after_dev_id = -1;
            m_flag = DeviceFilterFlags.NONE;
        }

        DeviceFilter(int direction, int after, DeviceFilterFlags flag) {
            this.direction = direction;
            next_after_dev_id = after;
            m_flag = flag;
        }

        DeviceFilter(int direction, int after) {
            this.direction = direction;
            next_after_dev_id = after;
            m_flag = DeviceFilterFlags.NONE;
        }

        /**
         * The two flags exclude each other because the filter holds a single enum value; this one
         * limits results to devices with no complementary device linked.
         */
        public final boolean nonComplementary() {
            return m_flag == DeviceFilterFlags.NONCOMPLEMENTARY;
        }

        /**
         * Asks getNextDevice to skip the quiet speaker that directly follows a starting
         * speakerphone.
         */
        public final boolean sameEmbdSpeaker() {
            return m_flag == DeviceFilterFlags.SAME_EMBD_SPEAKER;
        }

        public String toString() {
            return "direction:" + (direction == 0 ? "in" : "out") +
                    " after id: " + next_after_dev_id + " flags: " + m_flag;
        }
    }

    public enum DeviceFilterFlags {
        NONE,
        SAME_EMBD_SPEAKER,
        NONCOMPLEMENTARY
    }

    /**
     * Inserts only after initDevicesList, and returns null otherwise or when the list's addDevice
     * yields null. The stored device is pair.first; it is linked to its complementary and reported
     * to the listener with the id of pair.second, or -1 when there is none.
     */
    public final AudioDeviceDescriptor addDevice(AudioDeviceDescriptor device) {
        synchronized (this) {
            if (m_devListInitialised) {
                final Pair pair = m_devList.addDevice(device);
                if (pair != null) {
                    device = (AudioDeviceDescriptor) pair.first;
                    setupComplementary(m_devList, device);
                    m_devListEventListener.notifyDevlistObservers(
                            pair.second != null ? ((AudioDeviceDescriptor) pair.second).getId() : -1,
                            device);
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns null before initialisation instead of touching m_devList.
     */
    public synchronized AudioDeviceDescriptor getDevice(AudioDevicesList.ISearchBuilder searchBuilder) {
        return (m_devListInitialised ? m_devList.lookupFirst(searchBuilder) : null);
    }

    public AudioDeviceDescriptor getDevice(com.vc.data.enums.AudioInDeviceType inDeviceType) {
        return getDevice(new AudioDevicesList.SearchByType(inDeviceType));
    }

    public AudioDeviceDescriptor getDevice(com.vc.data.enums.AudioOutDevice outDeviceType) {
        return getDevice(new AudioDevicesList.SearchByType(outDeviceType));
    }

    public synchronized AudioDeviceDescriptor getDevice(int dev_id) {
        return m_devList.getDevice(dev_id);
    }

    public synchronized AudioDeviceDescriptor getDeviceByUuid(String uuid) {
        return getDevice(new AudioDevicesList.SearchByUuid(uuid));
    }

    /**
     * The base version matches by type only: it returns the first device with the same input type
     * (direction 0) or output type. A NONEXISTENT type in that direction gives null.
     */
    public AudioDeviceDescriptor getSimilarDevice(int direction, AudioDeviceDescriptor currDev) {
        if (currDev == null) {
            return null;
        }
        if (direction == 0) {
            com.vc.data.enums.AudioInDeviceType type = currDev.getTypeIn();
            return ((type == com.vc.data.enums.AudioInDeviceType.NONEXISTENT) ? null : getDevice(type));
        } else {
            com.vc.data.enums.AudioOutDevice type = currDev.getTypeOut();
            return ((type == com.vc.data.enums.AudioOutDevice.NONEXISTENT) ? null : getDevice(type));
        }
    }

    /**
     * Returns the valid device of filter.direction that follows next_after_dev_id in selection
     * order, wrapping to the start, or null. With sorted ids [5, 2, 7], after id 2 gives 7 and
     * after id 7 wraps to 5; a one-device list [5] with after id 5 gives null. An id not in the
     * list is never matched, so the walk ends and the wrap returns the first device, or with
     * NONCOMPLEMENTARY the first one without a complementary.
     */
    public AudioDeviceDescriptor getNextDevice(DeviceFilter filter) {
        Log.i(TAG, "adm.getNextDevice() : " + filter);

        final int direction = filter.direction;
        List devices = getDevicesList(direction);

        if ((devices == null) || devices.isEmpty()) {
            if (PRINT_LOG) {
                Log.i(TAG, "No devices for " + (direction == 1 ? "out" : "in") +
                        ", next dev_id " + filter.next_after_dev_id);
            }
            return null;
        }

        // Sorts the list just returned in place, so positions follow
        // AudioDevicesList.SelectionOrder for this direction.
        Collections.sort(devices, AudioDevicesList.SelectionOrder(direction));

        final int devAfter = filter.next_after_dev_id;
        final boolean sameEmbdSpeaker = filter.sameEmbdSpeaker();
        final boolean nonComplementary = filter.nonComplementary();
        if (devAfter < 0) {
            /* No starting point: take the first suitable device */
            if (!nonComplementary) {
                return (AudioDeviceDescriptor) devices.get(0);
            }
            // If every device has a complementary, this loop finds nothing and control falls
            // through to the null return.
            Iterator iterator = devices.iterator();
            while (iterator.hasNext()) {
                AudioDeviceDescriptor dev = (AudioDeviceDescriptor) iterator.next();
                if (!dev.hasComplementary()) {
                    return dev;
                }
            }
        } else {
            /* After */
            AudioDeviceDescriptor currDev = null;
            boolean embdSpeakerFoundAfter = false;
            AudioDeviceDescriptor embdSpeaker = null;
            Iterator iterator = devices.iterator();
            while (iterator.hasNext()) {
                AudioDeviceDescriptor dev = (AudioDeviceDescriptor) iterator.next();
                // embdSpeaker holds the most recent SPEAKERPHONE seen, so the later check can tell
                // whether the starting device is that speakerphone.
                if (sameEmbdSpeaker && dev.getTypeOut() ==  com.vc.data.enums.AudioOutDevice.SPEAKERPHONE) {
                    embdSpeaker = dev;
                }
                if (currDev == null) {
                    if (devAfter == dev.getId()) {
                        currDev = dev;
                    }
                } else {
                    if(nonComplementary) {
                        /* Lets find device without a complementary one. */
                        if (!dev.hasComplementary()) {
                            /* found the next */
                            return dev;
                        }
                    } else {
                        // Skips only the first QUIET_SPEAKER after a starting speakerphone. With
                        // order [speakerphone 3, quiet 4, wired 6] and after id 3 the result is 6;
                        // a second quiet speaker would be returned.
                        if(!embdSpeakerFoundAfter && sameEmbdSpeaker && 
                        dev.getTypeOut() == com.vc.data.enums.AudioOutDevice.QUIET_SPEAKER && embdSpeaker != null && embdSpeaker == currDev) {
                            embdSpeakerFoundAfter = true;
                            /* quiet speaker only connected to embd speaker. skip */
                        } else {
                            return dev;
                        }
                    }
                }
            }
            // The NONCOMPLEMENTARY wrap scans from the start up to, but not including, the
            // starting device.
            if (nonComplementary) {
                /* no free devices after DevAfter skipping DevAfter */
                iterator = devices.iterator();
                while (iterator.hasNext()) {
                    AudioDeviceDescriptor dev = (AudioDeviceDescriptor) iterator.next();
                    if (devAfter == dev.getId()) {
                        break;
                    }
                    /* Lets find device without a complementary one. */
                    if (!dev.hasComplementary()) {
                        /* found the next */
                        return dev;
                    }
                }

            } else {
                /* We are at the end of the list now, cyclic it as 0-th device */
                AudioDeviceDescriptor dev = (AudioDeviceDescriptor) devices.get(0);
                // The first device is returned unless it is the starting device itself, in which
                // case no other exists and null is returned.
                if (dev.getId() != devAfter) {
                    return dev;
                }
            }
        }

        if (PRINT_LOG) {
            Log.i(TAG, "No devices for " + (direction == 1 ? "out" : "in") +
                    ", next dev_id " + filter.next_after_dev_id);
        }
        return null;
    }

    public AudioDeviceDescriptor getWiredDevice() {
        // Prefers a wired headset over wired headphones, and gives null when neither is listed.
        AudioDeviceDescriptor audioDeviceDescriptor = getDevice(com.vc.data.enums.AudioOutDevice.WIRED_HEADSET);
        if (audioDeviceDescriptor == null) {
            audioDeviceDescriptor = getDevice(com.vc.data.enums.AudioOutDevice.WIRED_HEADPHONES);
        }
        return audioDeviceDescriptor;
    }

    public int getValidDevicesCount(int direction) {
        AudioDevicesList.ISearchBuilder search = filterValidAndDirection(direction);
        synchronized (this) {
            // Reports 0 before initialisation.
            return ((m_devListInitialised) ? m_devList.getCount(search) : 0);
        }
    }

    /**
     * Matches Bluetooth, wired and USB headset output types; wired headphones do not count.
     */
    public final boolean isHeadsetPresent() {
        final AudioDevicesList.SearchAny complexBuilder = new AudioDevicesList.SearchAny();
        complexBuilder.add(new AudioDevicesList.SearchByType(com.vc.data.enums.AudioOutDevice.BLUETOOTH_HEADSET)).add(new AudioDevicesList.SearchByType(com.vc.data.enums.AudioOutDevice.WIRED_HEADSET)).add(new AudioDevicesList.SearchByType(com.vc.data.enums.AudioOutDevice.TYPE_USB_HEADSET));
        return getDevice(complexBuilder) != null;
    }

    public void resetCheckState() {
        // Requires an initialised list. The output devices are appended to the input list, and
        // resetCheckedState is called on each entry.
        final List list = getDevicesList(0);
        list.addAll(getDevicesList(1));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ((AudioDeviceDescriptor) iterator.next()).resetCheckedState();
        }
    }

    /**
     * Does nothing in the base class; the API 23 subclass links input and output devices that
     * belong together.
     */
    protected void setupComplementary(AudioDevicesList list, AudioDeviceDescriptor dev) {

    }

    /**
     * Builds a fixed default set: quiet speaker, speakerphone and built-in mic, plus a wired
     * headset with both roles or output-only wired headphones, depending on mWiredHeadset. Any
     * other HeadsetType adds nothing.
     */
    protected AudioDevicesList createDevicesList() {
        final AudioDevicesList devList = new AudioDevicesList();

        devList.addDevice(new AudioDeviceDescriptor(com.vc.data.enums.AudioOutDevice.QUIET_SPEAKER));
        devList.addDevice(new AudioDeviceDescriptor(com.vc.data.enums.AudioOutDevice.SPEAKERPHONE));
        devList.addDevice(new AudioDeviceDescriptor(com.vc.data.enums.AudioInDeviceType.TYPE_BUILTIN_MIC));
        switch ((HeadsetType)mWiredHeadset.get()) {
            case HEADSET:
                final AudioDeviceDescriptor dev = new AudioDeviceDescriptor(com.vc.data.enums.AudioInDeviceType.WIRED_HEADSET, com.vc.data.enums.AudioOutDevice.WIRED_HEADSET);
                devList.addDevice(dev);
                break;
            case HEADPHONES:
                devList.addDevice(new AudioDeviceDescriptor(com.vc.data.enums.AudioOutDevice.WIRED_HEADPHONES));
                break;
        }

        return devList;
    }

    /**
     * Builds the list once; a second call returns false and leaves it unchanged. The listener
     * receives (-1, null) while the monitor is still held, so other threads' synchronized calls
     * wait until it returns.
     */
    public synchronized boolean initDevicesList() {
        if ((null != m_devList) && m_devListInitialised) {
            return false;
        }
        m_devList = createDevicesList();
        Log.i(TAG, m_devList.toString());
        m_devListInitialised = true;
        m_devListEventListener.notifyDevlistObservers(-1, null);
        return true;
    }

    /**
     * Remembers two ids. m_currDevId is the session device in use when a better candidate was
     * seen, and m_bestDevId is that candidate; -1 means nothing is tracked. As an inner class, it
     * looks devices up through the enclosing manager.
     */
    public class BetterDevice {
        private final int m_direction;
        private int m_currDevId = -1;
        private int m_bestDevId = -1;

        BetterDevice(int direction) {
            m_direction = direction;
        }

        /**
         * Returns the remembered candidate only under four conditions. The session must still use
         * the device it was compared with, and the candidate must still exist and differ from it.
         * The session parameters must be neither invalid nor failed in setup, and the current
         * device must not have become better. A vanished candidate clears the tracking.
         */
        public final AudioDeviceDescriptor getBestDevice(AudioSession session) {
            if ((session != null) && (session.device().getId() == m_currDevId) && (m_bestDevId >= 0)) {
                final AudioDeviceDescriptor currDev = session.device();
                final AudioDeviceDescriptor best = getDevice(m_bestDevId);
                if (best == null) {
                    clear();
                } else if ((currDev.getId() != m_bestDevId) &&
                        !session.getParams().isInvalid() && !session.getParams().isSetupFailed() &&
                        !devBetter(currDev, best)) {
                    return best;
                }
            }
            return null;
        }

        /**
         * Returns true when switching to dev is worthwhile. A null session, or device parameters
         * invalid for this direction, resets tracking and returns false. A session of the other
         * direction throws IllegalStateException.
         */
        public final boolean update(AudioSession session, AudioDeviceDescriptor dev) {
            final boolean isOut = m_direction == 1;
            if ((session == null) || session.device().getParams(isOut).isInvalid()) {
                m_bestDevId = m_currDevId = -1;
                return false;
            }
            if (session.getDirection() != m_direction) {
                throw new IllegalStateException("Wrong direction");
            }
            // A different session device makes the remembered pair stale.
            if (session.device().getId() != m_currDevId) {
                clear();
            }
            // Offering the tracked candidate again drops it, so it is compared against the current
            // device below.
            if (m_bestDevId == dev.getId()) {
                m_bestDevId = -1;
            }
            // An existing candidate is kept unless it is missing, invalid, failed in setup or
            // beaten by dev; while it is kept, dev is not reported.
            if (m_bestDevId >= 0) {
                /* if the candidate is better than best, or best is unusable, discard best */
                final AudioDeviceDescriptor best = getDevice(m_bestDevId);
                if (best == null) {
                    m_bestDevId = -1;
                } else {
                    AudioDeviceDescriptor.DevParams params = best.getParams(isOut);
                    if (!params.isInvalid() && !params.isSetupFailed()) {
                        if (devBetter(dev, best)) {
                            m_bestDevId = -1;
                        }
                    } else {
                        m_bestDevId = -1;
                    }
                }

                /* best present and no need to check current */
                if (m_bestDevId >= 0) {
                    return false;
                }
            }

            /* an invalid session resets the tracking and is reported as worth switching */
            boolean better = session.getParams().isInvalid();
            if (better) {
                m_bestDevId = m_currDevId = -1;
            } else {
                final AudioDeviceDescriptor currDev = session.device();
                better = devBetter(dev, currDev);
                if (better) {
                    m_currDevId = currDev.getId();
                    m_bestDevId = dev.getId();
                    Log.i(TAG, "Better device found: " + currDev.description + " -> " + dev);
                }
            }
            return better;
        }

        public final void clear() {
            m_bestDevId = m_currDevId = -1;
        }

        /**
         * A negative comparator result means newDev's type comes earlier in the selection order.
         * So "better" means strictly earlier, and equal types never count.
         */
        private final boolean devBetter(AudioDeviceDescriptor newDev, AudioDeviceDescriptor currDev) {
            if (m_direction == 0) {
                return AudioDevicesList.SelectionOrderComparatorBase.compare(newDev.getTypeIn().toInt(), currDev.getTypeIn().toInt()) < 0;
            }
            return AudioDevicesList.SelectionOrderComparatorBase.compare(newDev.getTypeOut().toInt(), currDev.getTypeOut().toInt()) < 0;
        }
    }

    private void setStreamVolume(AudioManager audioManager, int direction, int flags, int typeGeneric) {}

    private void saveVolume(AudioManager audioManager, int direction) {}

    private void restoreVolume(AudioManager audioManager, int direction) {}

    /**
     * notifyDevlistObservers gets the replaced device id, or -1, and the new device, which is null
     * after initialisation. applyDevListDifference gets the added and removed lists; the API 23
     * subclass passes null for the side it does not fill.
     */
    public interface IDevicesListEventListener {
        void notifyDevlistObservers(int oldAdId, AudioDeviceDescriptor newAd);

        void applyDevListDifference(List addedList, List removedList);
    }

}
