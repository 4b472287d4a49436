/*
 * Checks the audio manager that the started SDK runs against Robolectric's audio, sensor and
 * effect shadows: mute state for each side, microphone capture during a call, device lists and
 * switching when devices are plugged in or out, echo cancellation and gain control on the capture
 * session, and the proximity sensor moving sound off the speaker. setUp fixes the devices before
 * the start (earpiece and speaker outputs, one built-in microphone) and replaces the recorder's
 * source with one that remembers the recorder and the block size and sleeps as long as the samples
 * last. tearDown stops the SDK, resets the server and removes that source.
 */
package com.vc.hwlib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.os.Looper;
import android.os.Parcel;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.interfaces.IAudioManager;
import com.vc.jnilib.JniMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The audio manager as the registry runs it once the SDK has started, against the shadows' device.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioHelperTest {
    private AudioManager mAudioManager;
    private ShadowAudioManager mShadowAudio;
    private Sensor mProximity;
    /**
     * These are written from the recorder's thread and read by the test thread, so atomic holders
     * give the test the latest values.
     */
    private final AtomicReference<AudioRecord> mRecord = new AtomicReference<>();
    private final AtomicInteger mBlockSize = new AtomicInteger();

    @Before
    public void setUp() {
        JniMethods.Server.reset();
        Context context = RuntimeEnvironment.getApplication();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mShadowAudio = shadowOf(mAudioManager);
        mShadowAudio.setOutputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, false, 1),
                device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, false, 2)));
        mShadowAudio.setInputDevices(Collections.singletonList(device(AudioDeviceInfo.TYPE_BUILTIN_MIC, true, 3)));
        // a read takes as long as its 16-bit mono samples last, as on a device
        ShadowAudioRecord.setSourceProvider(record -> {
            mRecord.set(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                    mBlockSize.set(size);
                    try {
                        // Sleeps for the playing time of the block: at 16000 Hz, 320 bytes give
                        // 320 * 1000 / 2 / 16000 = 10 ms. The 1000L makes the product a long.
                        Thread.sleep(size * 1000L / 2 / record.getSampleRate());
                    } catch (InterruptedException e) {
                        // A read that is interrupted while sleeping reports 0 bytes.
                        return 0;
                    }
                    return size;
                }
            };
        });
        TrueConfSDK.getInstance().start(context, "localhost", false);
        idle();
    }

    @After
    public void tearDown() {
        TrueConfSDK.getInstance().stop();
        idle();
        JniMethods.Server.reset();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void muteMicrophoneKeepsEachSide() {
        TrueConfSDK sdk = TrueConfSDK.getInstance();
        sdk.muteMicrophone(true);
        assertTrue(sdk.microphoneMuted() && audio().getMuteState(true) && !audio().getMuteState(false));
        audio().mutePlayer(true);
        sdk.muteMicrophone(false);
        assertTrue(!audio().getMuteState(true) && audio().getMuteState(false));
    }

    @Test
    public void callCapturesMicrophoneUntilHangup() throws InterruptedException {
        TrueConfSDK.getInstance().muteMicrophone(true);
        callAlice();
        waitFor(() -> JniMethods.Server.getAudioBlockCount() > 0);

        AudioRecord record = mRecord.get();
        assertEquals(1, record.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, record.getAudioFormat());
        // 10 ms blocks of 16-bit samples
        assertEquals(record.getSampleRate() / 100 * 2, mBlockSize.get());
        assertTrue(mAudioManager.isMicrophoneMute());

        assertTrue(TrueConfSDK.getInstance().hangup());
        idle();
        assertFalse(mAudioManager.isMicrophoneMute());
        int blocks = JniMethods.Server.getAudioBlockCount();
        // 50 ms would hold about five 10 ms blocks, so an unchanged count shows that capture
        // stopped at hangup.
        Thread.sleep(50);
        assertEquals(blocks, JniMethods.Server.getAudioBlockCount());
    }

    @Test
    public void devicesFollowHotPlugAndSwitchInPriorityOrder() {
        IAudioManager audio = audio();
        List outputs = audio.getAudioDevicesList(1);
        assertEquals(2, outputs.size());
        assertSame(outputs.get(0), audio.getCurrentDevice(1));
        assertEquals(AudioOutDevice.SPEAKERPHONE, audio.getCurrentDevice(1).getTypeOut());
        assertFalse(audio.isAudioHeadSetPresents());

        AudioDeviceInfo headsetOut = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, false, 4);
        AudioDeviceInfo headsetIn = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, true, 5);
        // The second argument makes the shadow notify the registered device callbacks, and the
        // idle runs what those callbacks post.
        mShadowAudio.addOutputDevice(headsetOut, true);
        mShadowAudio.addInputDevice(headsetIn, true);
        idle();
        assertTrue(audio.isAudioHeadSetPresents());
        AudioDeviceDescriptor headset = audio.getCurrentDevice(1);
        assertEquals(AudioOutDevice.WIRED_HEADSET, headset.getTypeOut());
        assertSame(headset.getComplementary(), audio.getCurrentDevice(0));
        assertSame(headset, audio.getDeviceByUuid(headset.getUUID().toString()));

        // Each -1 steps along the priority order: from the headset to the speakerphone with the
        // built-in microphone, then to the quiet speaker, then back to the headset with its own
        // input.
        audio.switchAudioOut(-1);
        assertEquals(AudioOutDevice.SPEAKERPHONE, audio.getCurrentDevice(1).getTypeOut());
        assertEquals(AudioInDeviceType.TYPE_BUILTIN_MIC, audio.getCurrentDevice(0).getTypeIn());
        audio.switchAudioOut(-1);
        assertEquals(AudioOutDevice.QUIET_SPEAKER, audio.getCurrentDevice(1).getTypeOut());
        audio.switchAudioOut(-1);
        assertSame(headset, audio.getCurrentDevice(1));
        assertEquals(AudioInDeviceType.WIRED_HEADSET, audio.getCurrentDevice(0).getTypeIn());

        // Removing the headset must return output to the speakerphone and input to the built-in
        // microphone.
        mShadowAudio.removeOutputDevice(headsetOut, true);
        mShadowAudio.removeInputDevice(headsetIn, true);
        idle();
        assertFalse(audio.isAudioHeadSetPresents());
        assertEquals(AudioOutDevice.SPEAKERPHONE, audio.getCurrentDevice(1).getTypeOut());
        assertEquals(AudioInDeviceType.TYPE_BUILTIN_MIC, audio.getCurrentDevice(0).getTypeIn());

        // an HDMI output plugged in later is kept out of switching, as one found at start would be
        mShadowAudio.addOutputDevice(device(AudioDeviceInfo.TYPE_HDMI, false, 6), true);
        idle();
        // Checks the current output after each of four switches.
        for (int i = 0; i < 4; i++) {
            audio.switchAudioOut(-1);
            assertNotEquals(AudioOutDevice.TYPE_HDMI, audio.getCurrentDevice(1).getTypeOut());
        }
    }

    @Test
    @Config(shadows = AttachedAudioEffect.class)
    public void captureAttachesEchoCancellationAndGainControl() throws InterruptedException {
        ShadowAudioEffect.addEffect(descriptor(AudioEffect.EFFECT_TYPE_AEC));
        ShadowAudioEffect.addEffect(descriptor(AudioEffect.EFFECT_TYPE_AGC));
        assertTrue(audio().isBuiltInEchoCancellation());
        AttachedAudioEffect.SESSIONS.clear();

        callAlice();
        waitFor(() -> JniMethods.Server.getAudioBlockCount() > 0);
        int session = mRecord.get().getAudioSessionId();
        boolean aec = false;
        boolean agc = false;
        // Looks for an enabled echo canceller and an enabled gain control attached to the
        // recorder's own session id.
        for (Map.Entry<AudioEffect, Integer> attached : AttachedAudioEffect.SESSIONS.entrySet()) {
            if (attached.getValue() == session && attached.getKey().getEnabled()) {
                aec |= attached.getKey() instanceof AcousticEchoCanceler;
                agc |= attached.getKey() instanceof AutomaticGainControl;
            }
        }
        assertTrue(aec && agc);
    }

    @Test
    public void proximityInCallMovesSpeakerToEarpiece() {
        ShadowSensorManager sensors = proximitySensor();
        callAlice();
        assertTrue(mAudioManager.isSpeakerphoneOn());

        sensors.sendSensorEventToListeners(proximity(0f));
        assertFalse(mAudioManager.isSpeakerphoneOn());
        sensors.sendSensorEventToListeners(proximity(5f));
        assertTrue(mAudioManager.isSpeakerphoneOn());

        TrueConfSDK.getInstance().hangup();
        idle();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void proximityIsNotTrackedOnBlacklistedModel() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("Redmi 3S");
        ShadowSensorManager sensors = proximitySensor();
        callAlice();
        assertTrue(sensors.getListeners().isEmpty());
    }

    /**
     * Remembers the session each effect is made for; the stock shadow's setup does not match SDK 35.
     */
    @Implements(AudioEffect.class)
    public static class AttachedAudioEffect extends ShadowAudioEffect {
        static final Map<AudioEffect, Integer> SESSIONS = new ConcurrentHashMap<>();
        @RealObject
        private AudioEffect mEffect;

        @Implementation
        protected int native_setup(Object effectThis, String type, String uuid, int priority, int session, int deviceType,
                String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
            // Returning 0 reports a successful setup, so the effect is created.
            SESSIONS.put(mEffect, session);
            return 0;
        }
    }

    /**
     * Logs in and calls, running the main looper after each step so the state change is complete
     * before the next call and the final check.
     */
    private void callAlice() {
        assertTrue(TrueConfSDK.getInstance().loginAs("user", "user-pw", false, false));
        idle();
        assertTrue(TrueConfSDK.getInstance().callTo("alice"));
        idle();
        assertTrue(TrueConfSDK.getInstance().isInConference());
    }

    private static IAudioManager audio() {
        return App.getManagers().getHardware().getAudio();
    }

    /**
     * The builder's devices have no direction, rates or id and take an input type for an output;
     * the port gets them here, as a real device reports them.
     */
    static AudioDeviceInfo device(int type, boolean input, int id) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        // Role 1 marks an input port and 2 an output port; an input port also needs its type
        // converted to the internal input code through the hidden static method.
        ReflectionHelpers.setField(port, "mRole", input ? 1 : 2);
        if (input) {
            ReflectionHelpers.setField(port, "mType", ReflectionHelpers.callStaticMethod(AudioDeviceInfo.class,
                    "convertDeviceTypeToInternalInputDevice", ReflectionHelpers.ClassParameter.from(int.class, type)));
        }
        ReflectionHelpers.setField(port, "mSamplingRates", new int[]{48000, 16000});
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return info;
    }

    /**
     * Each descriptor gets a fresh random UUID, so the two added effects stay distinct even though
     * their other fields are the same.
     */
    private static AudioEffect.Descriptor descriptor(UUID type) {
        return new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(), "Pre Processing", "effect", "test");
    }

    /**
     * The sensor is added to the sensor manager before the call, and the maximum range of 5 is the
     * value a far reading uses in the test above.
     */
    private ShadowSensorManager proximitySensor() {
        mProximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(mProximity).setMaximumRange(5f);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(mProximity);
        return sensors;
    }

    private SensorEvent proximity(float distance) {
        return SensorEventBuilder.newBuilder().setSensor(mProximity).setValues(new float[]{distance}).build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the condition holds; the recorder works on its own thread. The main looper's
     * clock stands still, so the capture's start timeout doesn't run out meanwhile.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 500 times, 10 ms apart, about 5 seconds in all, and runs the main looper on
        // each round so that work posted there can go ahead.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
