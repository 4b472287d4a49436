package com.vc.hwlib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.os.Looper;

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
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The audio manager as the registry runs it once the SDK has started, against the shadows' device.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioHelperTest {
    private AudioManager mAudioManager;
    private ShadowAudioManager mShadowAudio;
    private final List<AudioRecord> mRecords = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> mReadSizes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        JniMethods.Server.reset();
        Context context = RuntimeEnvironment.getApplication();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mShadowAudio = shadowOf(mAudioManager);
        mShadowAudio.setOutputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, false, 1),
                device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, false, 2)));
        mShadowAudio.setInputDevices(Collections.singletonList(device(AudioDeviceInfo.TYPE_BUILTIN_MIC, true, 3)));
        ShadowAudioRecord.setSourceProvider(record -> {
            mRecords.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                    mReadSizes.add(size);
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
        audio().mutePlayer(false);
        assertTrue(sdk.microphoneMuted());
        assertTrue(audio().getMuteState(true));
        assertFalse(audio().getMuteState(false));

        audio().mutePlayer(true);
        sdk.muteMicrophone(false);
        assertFalse(audio().getMuteState(true));
        assertTrue(audio().getMuteState(false));
    }

    @Test
    public void callCapturesMicrophoneUntilHangup() {
        TrueConfSDK.getInstance().muteMicrophone(true);
        callAlice();
        waitFor(() -> JniMethods.Server.getAudioBlockCount() > 0);

        AudioRecord record = mRecords.get(mRecords.size() - 1);
        assertEquals(1, record.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, record.getAudioFormat());
        // 10 ms blocks of 16-bit samples
        assertEquals(record.getSampleRate() / 100 * 2, (int) mReadSizes.get(0));
        assertTrue(mAudioManager.isMicrophoneMute());

        assertTrue(TrueConfSDK.getInstance().hangup());
        idle();
        assertFalse(mAudioManager.isMicrophoneMute());
        int blocks = JniMethods.Server.getAudioBlockCount();
        sleep(50);
        assertEquals(blocks, JniMethods.Server.getAudioBlockCount());
    }

    @Test
    public void devicesFollowHotPlugAndSwitchInPriorityOrder() {
        IAudioManager audio = audio();
        assertEquals(Arrays.asList(AudioOutDevice.SPEAKERPHONE, AudioOutDevice.QUIET_SPEAKER), outTypes(audio.getAudioDevicesList(1)));
        assertEquals(AudioOutDevice.SPEAKERPHONE, audio.getCurrentDevice(1).getTypeOut());
        assertFalse(audio.isAudioHeadSetPresents());

        AudioDeviceInfo headsetOut = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, false, 4);
        AudioDeviceInfo headsetIn = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, true, 5);
        mShadowAudio.addOutputDevice(headsetOut, true);
        mShadowAudio.addInputDevice(headsetIn, true);
        idle();
        assertTrue(audio.isAudioHeadSetPresents());
        AudioDeviceDescriptor headset = audio.getCurrentDevice(1);
        assertEquals(AudioOutDevice.WIRED_HEADSET, headset.getTypeOut());
        assertSame(headset.getComplementary(), audio.getCurrentDevice(0));
        assertSame(headset, audio.getDeviceByUuid(headset.getUUID().toString()));

        audio.switchAudioOut(-1);
        assertEquals(AudioOutDevice.SPEAKERPHONE, audio.getCurrentDevice(1).getTypeOut());
        assertEquals(AudioInDeviceType.TYPE_BUILTIN_MIC, audio.getCurrentDevice(0).getTypeIn());
        audio.switchAudioOut(-1);
        assertEquals(AudioOutDevice.QUIET_SPEAKER, audio.getCurrentDevice(1).getTypeOut());
        audio.switchAudioOut(-1);
        assertSame(headset, audio.getCurrentDevice(1));
        assertEquals(AudioInDeviceType.WIRED_HEADSET, audio.getCurrentDevice(0).getTypeIn());

        mShadowAudio.removeOutputDevice(headsetOut, true);
        mShadowAudio.removeInputDevice(headsetIn, true);
        idle();
        assertFalse(audio.isAudioHeadSetPresents());
        assertEquals(AudioOutDevice.SPEAKERPHONE, audio.getCurrentDevice(1).getTypeOut());
        assertEquals(AudioInDeviceType.TYPE_BUILTIN_MIC, audio.getCurrentDevice(0).getTypeIn());
    }

    @Test
    public void captureAttachesEchoCancellationAndGainControl() {
        ShadowAudioEffect.addEffect(descriptor(AudioEffect.EFFECT_TYPE_AEC));
        ShadowAudioEffect.addEffect(descriptor(AudioEffect.EFFECT_TYPE_AGC));
        assertTrue(audio().isBuiltInEchoCancellation());

        callAlice();
        waitFor(() -> JniMethods.Server.getAudioBlockCount() > 0);
        int session = mRecords.get(mRecords.size() - 1).getAudioSessionId();
        boolean aec = false;
        boolean agc = false;
        for (AudioEffect effect : ShadowAudioEffect.getAudioEffects()) {
            if (shadowOf(effect).getAudioSession() == session && effect.getEnabled()) {
                aec |= effect instanceof AcousticEchoCanceler;
                agc |= effect instanceof AutomaticGainControl;
            }
        }
        assertTrue(aec && agc);
        TrueConfSDK.getInstance().hangup();
        idle();
    }

    @Test
    public void proximityInCallMovesSpeakerToEarpiece() {
        ShadowSensorManager sensors = proximitySensorManager();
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
        ShadowSensorManager sensors = proximitySensorManager();
        callAlice();
        assertTrue(sensors.getListeners().isEmpty());
        TrueConfSDK.getInstance().hangup();
        idle();
    }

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

    private static List<AudioOutDevice> outTypes(List devices) {
        List<AudioOutDevice> types = new ArrayList<>();
        for (Object dev : devices) {
            types.add(((AudioDeviceDescriptor) dev).getTypeOut());
        }
        return types;
    }

    /**
     * The builder's devices have no direction, rates or id and take an input type for an output;
     * the port gets them here, as a real device reports them.
     */
    static AudioDeviceInfo device(int type, boolean input, int id) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(port, "mRole", input ? 1 : 2);
        if (input) {
            ReflectionHelpers.setField(port, "mType", ReflectionHelpers.callStaticMethod(AudioDeviceInfo.class,
                    "convertDeviceTypeToInternalInputDevice", ReflectionHelpers.ClassParameter.from(int.class, type)));
        }
        ReflectionHelpers.setField(port, "mSamplingRates", new int[]{48000, 16000});
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return info;
    }

    private static AudioEffect.Descriptor descriptor(java.util.UUID type) {
        return new AudioEffect.Descriptor(type.toString(), java.util.UUID.randomUUID().toString(), "Pre Processing", "effect", "test");
    }

    private static ShadowSensorManager proximitySensorManager() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensor).setMaximumRange(5f);
        shadowOf(manager).addSensor(sensor);
        return shadowOf(manager);
    }

    private static android.hardware.SensorEvent proximity(float distance) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        return SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(Sensor.TYPE_PROXIMITY))
                .setValues(new float[]{distance}).build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; the recorder works on its own thread.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
