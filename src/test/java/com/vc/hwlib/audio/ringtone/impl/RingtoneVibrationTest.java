/*
 * Checks the ringtone vibration helper against Robolectric's shadow vibrator while the SDK runs:
 * the long, short and default patterns it sets, and that the default pattern repeats from its
 * start. It also checks that stopping the SDK ends a running vibration, and that
 * vibrateOnlyInTheSilentMode vibrates only with a silent ringer. setUp and tearDown reset the
 * server stub and start or stop the SDK, each followed by a main looper drain.
 */
package com.vc.hwlib.audio.ringtone.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;

import com.vc.TrueConfSDK;
import com.vc.jnilib.JniMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Ring vibration while the SDK runs; stopping the SDK stops the registry's vibration manager.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneVibrationTest {
    private ShadowVibrator mVibrator;
    private AudioManager mAudioManager;

    @Before
    public void setUp() {
        // Clears the server stub's state before the SDK starts, and clears it again in tearDown
        // after the SDK stops.
        JniMethods.Server.reset();
        Context context = RuntimeEnvironment.getApplication();
        mVibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TrueConfSDK.getInstance().start(context, "localhost", false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        TrueConfSDK.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
        JniMethods.Server.reset();
    }

    @Test
    public void patternsRepeatUntilTheSdkStops() {
        RingtoneVibration vibration = new RingtoneVibration();
        vibration.longVibration();
        // Long: no delay, then 800 ms on, 200 ms off, 800 ms on.
        assertArrayEquals(new long[]{0, 800, 200, 800}, mVibrator.getPattern());
        vibration.shortVibration();
        // Short is a single 1000 ms vibration rather than a pattern.
        assertEquals(1000, mVibrator.getMilliseconds());
        vibration.defaultVibration();
        assertArrayEquals(new long[]{0, 400, 200, 400}, mVibrator.getPattern());
        // A repeat index of 0 loops the default pattern from its start, so it vibrates until
        // something stops it.
        assertEquals(0, mVibrator.getRepeat());
        assertTrue(mVibrator.isVibrating());

        // Once the main looper has run, stopping the SDK must end the repeating vibration.
        TrueConfSDK.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mVibrator.isVibrating());
    }

    @Test
    public void vibratesOnlyWhenTheRingerIsSilent() {
        RingtoneVibration vibration = new RingtoneVibration();
        // With a normal ringer the call must leave the vibrator off.
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        vibration.vibrateOnlyInTheSilentMode();
        assertFalse(mVibrator.isVibrating());

        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        vibration.vibrateOnlyInTheSilentMode();
        assertTrue(mVibrator.isVibrating());
        vibration.stopVibrate();
        assertFalse(mVibrator.isVibrating());
    }
}
