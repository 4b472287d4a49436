package com.vc.interfaces;

/**
 * Network reachability, the DNS servers handed to the engine, and the engine transport.
 */
public interface ICheckNetworkHelper extends IManagers {
    boolean isInInet();
    String[] getDNSServersList();
    void stopJniTransport();
    void setSdk(boolean isSdk);
    void refreshConnectionInfo(boolean force);
}
