/*
 * Drives the device vibrator for ringtone alerts in four ways: a repeating short pattern, a
 * repeating long pattern, a single one-second pulse, or the default pattern only when the audio
 * helper reports silent mode. The Vibrator service is fetched on first use and reused by every
 * later call. Each play path picks between the VibrationEffect API and the older vibrate overloads
 * according to OsVersionInfo.hasO().
 */
package com.vc.hwlib.audio.ringtone.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.IntDef;

import com.vc.app.App;
import com.vc.hwlib.audio.AudioHelper;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.utils.OsVersionInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("MissingPermission")
public class RingtoneVibration implements IRingtoneVibration {
    private static final int ONE_SHOT_DURATION = 1000;
    /**
     * Patterns alternate off and on times in milliseconds, starting with a delay: 0 ms wait, 400
     * ms on, 200 ms off, 400 ms on. The long pattern doubles both on times to 800 ms.
     */
    private static final long[] DEFAULT_VIBRATE_PATTERN = {0, 400, 200, 400};
    private static final long[] LONG_VIBRATE_PATTERN = {0, 800, 200, 800};

    /**
     * These values back the VibrationMode annotation below; the methods of this class never read
     * them.
     */
    public static final int VIBRATION_OFF = 0;
    public static final int VIBRATION_MODE_DEFAULT = 1;
    public static final int VIBRATION_MODE_SHORT = 2;
    public static final int VIBRATION_MODE_LONG = 3;
    public static final int VIBRATION_MODE_ONLY_IF_SILENT = 4;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {VIBRATION_OFF,
            VIBRATION_MODE_DEFAULT,
            VIBRATION_MODE_SHORT,
            VIBRATION_MODE_LONG,
            VIBRATION_MODE_ONLY_IF_SILENT})
    public @interface VibrationMode{}


    private Vibrator mVibratorService;

    public RingtoneVibration() {}

    @Override
    public boolean hasVibration() {
        return getVibratorService().hasVibrator();
    }

    @Override
    public void stopVibrate() {
        getVibratorService().cancel();
    }

    @Override
    public void defaultVibration() {
        // Repeat index 0 restarts the waveform from its first element, so the pattern loops until
        // stopVibrate cancels it.
        performLongVibration(DEFAULT_VIBRATE_PATTERN, 0);
    }

    @Override
    public void shortVibration() {
        performOneShotVibration(ONE_SHOT_DURATION);
    }

    @Override
    public void longVibration() {
        performLongVibration(LONG_VIBRATE_PATTERN, 0);
    }

    @Override
    public void vibrateOnlyInTheSilentMode() {
        AudioHelper audioHelper = new AudioHelper();
        // A new AudioHelper is made on each call; when it does not report silent mode, nothing
        // vibrates.
        boolean isSilentMode = audioHelper.defineIfSilentModeSetting();
        if (isSilentMode) {
            defaultVibration();
        }
    }

    private Vibrator getVibratorService() {
        // Only the first call looks up the system service; every later call gets the same cached
        // Vibrator.
        if (mVibratorService == null)
            mVibratorService = (Vibrator) App.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

        return mVibratorService;
    }

    private void performOneShotVibration(int oneShotDuration) {
        if (OsVersionInfo.hasO()) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(oneShotDuration, VibrationEffect.DEFAULT_AMPLITUDE);
            getVibratorService().vibrate(vibrationEffect);
        }
        else getVibratorService().vibrate(oneShotDuration);
    }

    private void performLongVibration(long[] vibratePattern, int repeat) {
        if (OsVersionInfo.hasO()) {
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(vibratePattern, repeat);
            getVibratorService().vibrate(vibrationEffect);
        }
        else getVibratorService().vibrate(vibratePattern, repeat);
    }
}
