package com.vc.hwlib;

import com.vc.interfaces.IBatteryHelper;

/**
 * The registry's battery manager. Nothing asks it for the battery state yet, so it holds none.
 */
public class BatteryHelper implements IBatteryHelper {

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
