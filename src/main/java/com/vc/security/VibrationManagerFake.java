package com.vc.security;

import com.vc.interfaces.IVibrationManager;

/**
 * This placeholder is installed while the vibration slot is not running. It does nothing.
 */
public class VibrationManagerFake implements IVibrationManager {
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
