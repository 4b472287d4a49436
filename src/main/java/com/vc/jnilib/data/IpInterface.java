package com.vc.jnilib.data;

import com.vc.utils.txt.FormatHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * One network interface as the engine reads it: its name and addresses (UTF-8 text, as the DNS
 * server list), its index and whether it is up or the loopback.
 */
public class IpInterface {
    private String name = "";
    private String[] addresses = new String[0];
    private int ifIndex = -1;
    private boolean up;
    private boolean loopback;

    public IpInterface() {
    }

    /**
     * A state the system can't tell counts as down and not the loopback.
     */
    public IpInterface(NetworkInterface networkInterface) {
        name = networkInterface.getName();
        ifIndex = networkInterface.getIndex();
        List<String> list = new ArrayList<>();
        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
        while (inetAddresses.hasMoreElements()) {
            list.add(inetAddresses.nextElement().getHostAddress());
        }
        addresses = list.toArray(new String[0]);
        try {
            up = networkInterface.isUp();
            loopback = networkInterface.isLoopback();
        } catch (SocketException e) {
            up = false;
            loopback = false;
        }
    }

    public byte[] getName() {
        return FormatHelper.toUTF8Array(new String[]{name})[0];
    }

    public byte[][] getAddresses() {
        return FormatHelper.toUTF8Array(addresses);
    }

    /**
     * -1 when unknown.
     */
    public int getIfIndex() {
        return ifIndex;
    }

    public void setIfIndex(int ifIndex) {
        this.ifIndex = ifIndex;
    }

    public boolean isUp() {
        return up;
    }

    public boolean isLoopback() {
        return loopback;
    }
}
