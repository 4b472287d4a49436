/*
 * Keeps a registry of audio device descriptors under locally assigned integer IDs, and provides
 * match predicates and priority comparators for choosing among them. addDevice accepts only a
 * descriptor whose ID is negative, gives it the next free ID from an atomic counter and stores it.
 * Counting and lookups scan every stored descriptor through an ISearchBuilder predicate, and
 * SearchAny (OR) and SearchAll (AND) combine predicates. In SearchDirection, SelectionOrder and
 * SearchValid, direction 1 selects the output side and any other value selects input.
 */
package com.vc.hwlib.audio;

import android.util.Pair;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioDevicesList
{
    private static final String TAG = "AudioDevicesList";
    /**
     * Maps boxed Integer IDs to descriptors; the raw type means every read casts, and HashMap
     * iteration order is unspecified, so scans follow hash order rather than insertion order.
     */
    private HashMap  m_devList = new HashMap();
    /**
     * Next candidate ID; it can land on an ID still in use, which getUniqId skips.
     */
    private AtomicInteger m_seqNumber = new AtomicInteger(0);

    public static ISearchBuilder SearchDirection(int direction)
    {
        // Only 1 means output; 0, negatives and every other value give the input filter.
        return (direction == 1) ? new SearchAllOutput() : new SearchAllInput();
    }

    public static Comparator SelectionOrder(int direction)
    {
        // Both comparators return a negative result when the first device has the higher selection
        // priority, so sorting ascending puts the preferred device first.
        return (direction == 1) ? new SelectionOrderComparatorOut() : new SelectionOrderComparatorIn();
    }

    public AudioDevicesList()
    {
    }

    /**
     * Add device into internal list and set its ID
     * @throws IllegalStateException if the device already has an ID
     */
    public Pair addDevice(AudioDeviceDescriptor deviceParams)
    {
        // A negative ID marks a descriptor not yet registered; adding the same descriptor twice
        // throws instead of giving it a second ID.
        if (deviceParams.getId() >= 0)
            throw new IllegalStateException("Device isn't new " + deviceParams);

        int id = getUniqId();
        deviceParams.setId(id);

        // getUniqId only returns IDs with no entry, so prev is expected to be null; the pair's
        // second element reports any descriptor that was replaced.
        Object prev = m_devList.put(id, deviceParams);
        return new Pair<AudioDeviceDescriptor,AudioDeviceDescriptor>(deviceParams, (AudioDeviceDescriptor)prev);
    }

    /**
     * Scans the whole map on each call; an empty list gives 0.
     */
    public int getCount(ISearchBuilder search)
    {
        int count = 0;
        Iterator iter = m_devList.values().iterator();
        while (iter.hasNext())
        {
            AudioDeviceDescriptor dev = (AudioDeviceDescriptor)iter.next();
            if (search.match(dev))
                count++;
        }
        return count;
    }

    public AudioDeviceDescriptor getDevice(int id)
    {
        // Returns null when no device has this ID.
        return (AudioDeviceDescriptor)m_devList.get(id);
    }

    public AudioDeviceDescriptor lookupFirst(ISearchBuilder search)
    {
        // Returns the first match in hash order, not the highest-priority one; to get the best
        // device, sort the lookupDevices result with SelectionOrder.
        Iterator iter = m_devList.values().iterator();
        while (iter.hasNext())
        {
            AudioDeviceDescriptor dev = (AudioDeviceDescriptor)iter.next();
            if (search.match(dev))
                return dev;
        }
        return null;
    }

    public List lookupDevices(ISearchBuilder search)
    {
        // Always a new list, empty rather than null when nothing matches.
        List result = new ArrayList();

        Iterator iter = m_devList.values().iterator();
        while (iter.hasNext())
        {
            AudioDeviceDescriptor dev = (AudioDeviceDescriptor)iter.next();
            if (search.match(dev))
                result.add(dev);
        }
        return result;
    }

    public boolean removeDevice(int id)
    {
        // Returns false when the ID is not present.
        Object removed = m_devList.remove(Integer.valueOf(id));
        return (removed != null);
    }

    public void removeDevice(AudioDeviceDescriptor deviceParams)
    {
        // The descriptor keeps its ID after removal, so addDevice would still reject it.
        removeDevice(deviceParams.getId());
    }

    private int getUniqId()
    {
        // Retries until it finds a non-negative ID with no entry in the map; for example, if the
        // counter reaches 5 while ID 5 is still registered, the call moves on and returns 6.
        // Negative counter values are never returned.
        for (;;)
        {
            int id = m_seqNumber.getAndIncrement();
            if (id < 0)
            {
                // counter overflowed: restart from zero
                if (!m_seqNumber.compareAndSet(id, 0))
                    continue;
            }
            else if (m_devList.get(id) == null)
                return id;
        }
    }

    public String toString()
    {
        // One header line with the size, then one line per descriptor in map order.
        StringBuilder res = new StringBuilder();
        res.append("Devices list size = ").append(m_devList.size()).append("\n");

        Iterator iter = m_devList.values().iterator();
        while (iter.hasNext())
            res.append(iter.next().toString()).append("\n");

        return res.toString();
    }

    // ========================= HELPER CLASSES =====================
    public static abstract class SelectionOrderComparatorBase implements java.util.Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // Casts, so passing objects that are not descriptors throws ClassCastException.
            return compare((AudioDeviceDescriptor)o1, (AudioDeviceDescriptor)o2);
        }

        /**
         * Worked cases: wired types 3 and 5, both non-USB, give 3 - 5 = -2, so 3 comes first;
         * Bluetooth types 3 and 5 give 5 - 3 = 2, so 5 comes first.
         */
        public static int compare(int type1, int type2)
        {
            // device selection priority is the following:
            // headset (Wired, Usb, or Blue) is higher priority
            // if both are headset or both neither heasdet:
            //     wired is higher priority
            //     among wired, usb is lower priority
            //     all blue device higher priority
            //     embedded higher priority
            boolean isHeadset1 = AudioDeviceConstants.isHeadset(type1);
            boolean isHeadset2 = AudioDeviceConstants.isHeadset(type2);

            // check by headset first
            if (isHeadset1 != isHeadset2)
                return (isHeadset1 ? -1 : 1);

            boolean isWired1 = AudioDeviceConstants.isWired(type1);
            boolean isWired2 = AudioDeviceConstants.isWired(type2);

            // next check by wired
            if (isWired1 != isWired2)
                return (isWired1 ? -1 : 1);

            // both have the same wired type
            if (isWired1)
            {
                // check usb
                boolean isUsb1 = AudioDeviceConstants.isUsb(type1);
                boolean isUsb2 = AudioDeviceConstants.isUsb(type2);
                // In contrast to the other checks, USB loses here: a USB wired device sorts after
                // a non-USB wired one.
                if (isUsb1 != isUsb2)
                    return (isUsb1 ? 1 : -1);

                // two are either generic or USB, return by enum number
                return (type1 - type2);
            }

            // not a wired. Either blue or built-in
            boolean isBlue1 = AudioDeviceConstants.isBlueTooth(type1);
            boolean isBlue2 = AudioDeviceConstants.isBlueTooth(type2);

            // Reached only when neither device is wired; a Bluetooth device outranks a
            // non-Bluetooth one.
            if (isBlue1 != isBlue2)
                return (isBlue1 ? -1 : 1);

            // neither wired, nor blue. check embedded
            if (!isBlue1)
            {
                // Here both devices are non-Bluetooth, so only the embedded flag can still
                // separate them before the reverse enum-number fallback.
                boolean isEmb1 = AudioDeviceConstants.isEmbedded(type1);
                boolean isEmb2 = AudioDeviceConstants.isEmbedded(type2);
                if (isEmb1 != isEmb2)
                    return (isEmb1 ? -1 : 1);
            }

            // Both are either Blue or built-in, return in reverse order by enum number
            return (type2 - type1);
        }

        public int compare(AudioDeviceDescriptor o1, AudioDeviceDescriptor o2)
        {
            // The subclass decides whether the input or output type number is compared.
            return compare(getType(o1), getType(o2));
        }

        protected abstract int getType(AudioDeviceDescriptor o1);
    }

    public static class SelectionOrderComparatorOut extends SelectionOrderComparatorBase
    {
        protected int getType(AudioDeviceDescriptor desc)
        {
            return desc.getTypeOut().toInt();
        }
    }

    public static class SelectionOrderComparatorIn extends SelectionOrderComparatorBase
    {
        protected int getType(AudioDeviceDescriptor desc)
        {
            return desc.getTypeIn().toInt();
        }
    }

    public static abstract class SearchMultipleBase
    {
        /**
         * Child predicates are kept and evaluated in the order they were added.
         */
        protected ArrayList m_list = new ArrayList();

        /**
         * Returns this so calls can be chained, but as the base type, so the chained result must
         * be cast back to ISearchBuilder.
         */
        public SearchMultipleBase add(ISearchBuilder search)
        {
            m_list.add(search);
            return this;
        }
    }

    public static class SearchAny extends SearchMultipleBase implements ISearchBuilder
    {
        public boolean match(AudioDeviceDescriptor desc)
        {
            // Stops at the first child that matches; with no children it returns false.
            Iterator iter = m_list.iterator();
            while (iter.hasNext())
            {
                ISearchBuilder search = (ISearchBuilder)iter.next();
                if (search.match(desc))
                    return true;
            }
            return false;
        }
    }

    public static class SearchAll extends SearchMultipleBase implements ISearchBuilder
    {
        public boolean match(AudioDeviceDescriptor desc)
        {
            // Stops at the first child that fails; with no children every descriptor matches.
            Iterator iter = m_list.iterator();
            while (iter.hasNext())
            {
                ISearchBuilder search = (ISearchBuilder)iter.next();
                if (!search.match(desc))
                    return false;
            }
            return true;
        }
    }

    public interface ISearchBuilder
    {
        boolean match(AudioDeviceDescriptor desc);
    }

    public static class SearchAllInput implements ISearchBuilder
    {
        public boolean match(AudioDeviceDescriptor desc)
        {
            return desc.isInput();
        }
    }

    public static class SearchAllOutput implements ISearchBuilder
    {
        public boolean match(AudioDeviceDescriptor desc)
        {
            return desc.isOutput();
        }
    }

    public static class SearchValid implements ISearchBuilder
    {
        private int m_direction;
        private boolean m_valid;

        SearchValid(int direction, boolean validParam)
        {
            m_direction = direction;
            m_valid = validParam;
        }

        public boolean match(AudioDeviceDescriptor desc)
        {
            // A descriptor that is not ready never matches, whatever m_valid is.
            if (!desc.isReady())
                return false;

            // With m_valid true this keeps descriptors whose parameters are not invalid; with
            // false it keeps the invalid ones. m_direction == 1 chooses which parameter set is
            // read.
            return (desc.getParams(m_direction == 1).isInvalid() != m_valid);
        }
    }

    public static class SearchByType implements ISearchBuilder
    {
        private final AudioInDeviceType m_typeIn;
        private final AudioOutDevice m_typeOut;
        /**
         * Defaults to true, so a type match also needs valid parameters for that side unless
         * setValidOnly(false) is called.
         */
        private boolean m_validOnly = true;

        SearchByType(AudioOutDevice typeOut)
        {
            m_typeIn = AudioInDeviceType.NONEXISTENT;
            m_typeOut = typeOut;
        }

        SearchByType(AudioInDeviceType typeIn)
        {
            m_typeIn = typeIn;
            m_typeOut = AudioOutDevice.NONEXISTENT;
        }

        SearchByType(AudioInDeviceType typeIn, AudioOutDevice typeOut)
        {
            m_typeIn = typeIn;
            m_typeOut = typeOut;
        }

        public void setValidOnly(boolean validOnly)
        {
            m_validOnly = validOnly;
        }

        public boolean match(AudioDeviceDescriptor desc)
        {
            // A side set to NONEXISTENT is ignored, and when both sides are set both must match;
            // if both are NONEXISTENT, validMatch stays false and no descriptor matches.
            boolean validMatch = false;
            if (m_typeIn != AudioInDeviceType.NONEXISTENT)
            {
                if (m_typeIn != desc.getTypeIn())
                    return false;

                if (m_validOnly && desc.getInParams().isInvalid())
                    return false;

                validMatch = true;
            }

            if (m_typeOut != AudioOutDevice.NONEXISTENT)
            {
                if (m_typeOut != desc.getTypeOut())
                    return false;

                if (m_validOnly && desc.getOutParams().isInvalid())
                    return false;

                validMatch = true;
            }
            return validMatch;
        }
    }

    public static class SearchByUuid implements ISearchBuilder
    {
        final String m_uuid;

        SearchByUuid(String uuidIn)
        {
            m_uuid = uuidIn;
        }

        public boolean match(AudioDeviceDescriptor desc)
        {
            // Exact, case-sensitive comparison against the string form of the descriptor's UUID.
            return m_uuid.equals(desc.getUUID().toString());
        }
    }
}
