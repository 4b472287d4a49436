package com.vc.security;

import com.vc.interfaces.ICheckNetworkHelper;

/**
 * This placeholder is installed while the network slot is not running. It watches no network
 * and reports the device as offline.
 */
public class CheckNetworkHelperFake implements ICheckNetworkHelper {
    @Override
    public boolean isInInet() {
        return false;
    }

    /**
     * Returns an empty array rather than null, so the list can be converted without a null check.
     */
    @Override
    public String[] getDNSServersList() {
        return new String[0];
    }

    @Override
    public void stopJniTransport() {

    }

    @Override
    public void setSdk(boolean isSdk) {

    }

    @Override
    public void refreshConnectionInfo(boolean force) {

    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }
}
