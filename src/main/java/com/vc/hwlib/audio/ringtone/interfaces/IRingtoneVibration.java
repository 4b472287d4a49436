package com.vc.hwlib.audio.ringtone.interfaces;

/**
 * Vibration patterns played with the ringtone. The default and long patterns repeat until
 * stopVibrate.
 */
public interface IRingtoneVibration {
    boolean hasVibration();
    void stopVibrate();
    void defaultVibration();
    void shortVibration();
    void longVibration();
    void vibrateOnlyInTheSilentMode();
}
