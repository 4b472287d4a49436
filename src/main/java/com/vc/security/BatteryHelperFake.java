package com.vc.security;

import com.vc.interfaces.IBatteryHelper;

/**
 * This placeholder is installed while the battery slot is not running. It does nothing.
 */
public class BatteryHelperFake implements IBatteryHelper {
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
