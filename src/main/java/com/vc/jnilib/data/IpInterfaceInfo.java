/*
 * Builds a snapshot list of the device's network interfaces, each wrapped in IpInterface, and
 * gives indexed access to it. gatherIfList must run before getIfCount or getIfByIndex, because the
 * list stays null until then. Interfaces whose index is negative get the lowest non-negative
 * numbers that no other interface uses. DNS server names come from the app's network-check helper
 * and are returned as UTF-8 byte arrays.
 */
package com.vc.jnilib.data;

import com.vc.app.App;
import com.vc.utils.txt.FormatHelper;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

public class IpInterfaceInfo {
    private static final String TAG = IpInterfaceInfo.class.getSimpleName();
    private List<IpInterface> m_interfaceList = null;

    /**
     * Rebuilds the list in place and returns its size. On SocketException the list keeps whatever
     * was added before the failure, and the method still returns its size.
     */
    public int gatherIfList() {
        if (m_interfaceList == null)
            m_interfaceList = new ArrayList<>();
        else {
            m_interfaceList.clear();
        }
        try {
            Enumeration<NetworkInterface> interfaceList = NetworkInterface.getNetworkInterfaces();
            while (interfaceList.hasMoreElements()) {
                NetworkInterface currentInterface = interfaceList.nextElement();
                if (currentInterface != null) {
                    m_interfaceList.add(new IpInterface(currentInterface));
                }
            }
            // Collects the indices already in use so that reassigned ones never collide. For
            // example, indices 0, 2, -1, -1 become 0, 2, 1, 3: the first gap search skips 0 and
            // lands on 1, and the second skips 2 and lands on 3.
            HashSet<Integer> idSet = new HashSet<>();
            boolean flagShouldIdCorrectionBePerformed = false;
            for (IpInterface iface : m_interfaceList) {
                int ifIndex = iface.getIfIndex();
                if (ifIndex < 0) {                                 // if JAVA API unabled to define IfIndex
                    flagShouldIdCorrectionBePerformed = true;
                    continue;
                }
                idSet.add(ifIndex);
            }
            if (flagShouldIdCorrectionBePerformed) {               // now if there are some uninitialized ID's let's try to fix it
                int searcedId = 0;
                for (IpInterface iface : m_interfaceList) {
                    if (iface.getIfIndex() < 0) {
                        while (idSet.contains(searcedId)) {        // skipping used id's
                            searcedId++;
                        }
                        iface.setIfIndex(searcedId);
                        // Stepping past the number just given keeps it from being reused, even
                        // though it is never added to idSet.
                        searcedId++;
                    }
                }
            }

        } catch (SocketException socketException) {
            System.out.println(" (error retrieving network interface list)");
        }
        return m_interfaceList.size();
    }

    public byte[][] getDNSServersList() {
        String[] list = App.getManagers().getAppLogic().getCheckNetworkHelper().getDNSServersList();
        return FormatHelper.toUTF8Array(list);
    }

    /**
     * Requires gatherIfList to have run at least once; before that the list is null.
     */
    public int getIfCount() {
        return m_interfaceList.size();
    }

    /**
     * An out-of-range index returns a fresh empty IpInterface instead of throwing.
     */
    public IpInterface getIfByIndex(int index) {
        if (index < 0 || index >= m_interfaceList.size()) return new IpInterface();
        return m_interfaceList.get(index);
    }

}
