package com.vc.hwlib;

import com.vc.hwlib.audio.ringtone.impl.RingtoneVibration;
import com.vc.interfaces.IVibrationManager;

/**
 * The registry's vibration manager. The ring patterns themselves are played by RingtoneVibration;
 * stopping the manager stops whatever vibration is still running.
 */
public class VibrationManager implements IVibrationManager {

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {
        new RingtoneVibration().stopVibrate();
    }
}
