/*
 * Checks, under Robolectric, the rules the audio layer keeps: the order in which output devices
 * are preferred, how an input and an output of one physical device are linked as complementary,
 * and how the task queue delays, starts and times out tasks on the main looper. It also checks
 * which sample rate capture settles on, and that the recorder falls back to idle after its
 * microphone fails to open so it can be started again. The device test feeds fake AudioDeviceInfo
 * lists into the shadow AudioManager through devicesManager. The recorder test swaps in
 * FailingAudioRecord so native setup fails.
 */
package com.vc.hwlib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.vc.app.App;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the audio jobs rest on: device priority and pairing, the task queue, the capture
 * parameters and the recorder's recovery from a microphone that fails to open.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {

    @Before
    public void setUp() {
        // Points the shared application context at Robolectric's application before any test
        // builds audio objects.
        App.AppContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void outputsSortHeadsetsWiredBluetoothThenBuiltIn() {
        List<AudioDeviceDescriptor> list = new ArrayList<>();
        // The input order is close to the reverse of the expected one, with wired headphones
        // placed after the Bluetooth headset, so the comparator must rank a headset of any link
        // above all headphones.
        for (AudioOutDevice type : Arrays.asList(AudioOutDevice.QUIET_SPEAKER, AudioOutDevice.SPEAKERPHONE,
                AudioOutDevice.BLUETOOTH_HEADPHONES, AudioOutDevice.BLUETOOTH_HEADSET, AudioOutDevice.WIRED_HEADPHONES,
                AudioOutDevice.TYPE_USB_HEADSET, AudioOutDevice.WIRED_HEADSET)) {
            list.add(new AudioDeviceDescriptor(type));
        }
        // The comparator comes from SelectionOrder with argument 1; the test fixes only the order
        // it yields for these output types.
        Collections.sort(list, AudioDevicesList.SelectionOrder(1));
        List<AudioOutDevice> sorted = new ArrayList<>();
        for (AudioDeviceDescriptor dev : list) {
            sorted.add(dev.getTypeOut());
        }
        // Headsets come first (wired, USB, Bluetooth), then headphones (wired before Bluetooth),
        // then the speakerphone, and the quiet speaker last.
        assertEquals(Arrays.asList(AudioOutDevice.WIRED_HEADSET, AudioOutDevice.TYPE_USB_HEADSET, AudioOutDevice.BLUETOOTH_HEADSET,
                AudioOutDevice.WIRED_HEADPHONES, AudioOutDevice.BLUETOOTH_HEADPHONES, AudioOutDevice.SPEAKERPHONE,
                AudioOutDevice.QUIET_SPEAKER), sorted);
    }

    @Test
    public void inputsAndOutputsOfOneDevicePair() {
        // devicesManager splits these by isSource into inputs and outputs. The SCO input and
        // output are expected to pair, the A2DP output to stay unpaired, and the HDMI output to
        // pair with the HDMI ARC input although their types differ.
        AudioDevicesManager devices = devicesManager(
                AudioHelperTest.device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, true, 1),
                AudioHelperTest.device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, false, 2),
                AudioHelperTest.device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, false, 3),
                AudioHelperTest.device(AudioDeviceInfo.TYPE_HDMI, false, 4),
                AudioHelperTest.device(AudioDeviceInfo.TYPE_HDMI_ARC, true, 5));
        AudioDeviceDescriptor scoIn = devices.getDevice(AudioInDeviceType.BLUETOOTH_HEADSET);
        assertSame(devices.getDevice(AudioOutDevice.BLUETOOTH_HEADSET), scoIn.getComplementary());
        // Pairing runs both ways and yields the same descriptor object, so the complementary of
        // the complementary is the starting one.
        assertSame(scoIn, scoIn.getComplementary().getComplementary());
        assertFalse(devices.getDevice(AudioOutDevice.BLUETOOTH_HEADPHONES).hasComplementary());
        assertSame(devices.getDevice(AudioInDeviceType.TYPE_HDMI_ARC), devices.getDevice(AudioOutDevice.TYPE_HDMI).getComplementary());
    }

    @Test
    public void taskQueueStartsInTurnAndTimesOut() {
        final List<String> log = new ArrayList<>();
        AudioTasksList tasks = new AudioTasksList(Looper.getMainLooper()) {
            @Override
            protected void onTaskStart(AudioDevTask task) {
                log.add(task.getAction() + " " + task.getDeviceId());
            }

            @Override
            protected void onTaskTimeout(AudioDevTask task) {
                log.add("timeout " + task.getAction());
            }
        };
        // As the timings below show, the second argument is the delay before the task starts and
        // the third its timeout: START is due at 100 ms and times out at 600 ms.
        tasks.addTask(new AudioDevTask(AudioDevTask.Action.START, 0, 1), 100, 500);
        try {
            // A START queued straight behind a START is refused with IllegalStateException, and it
            // must not enter the queue, or START 2 would show in the log below.
            tasks.addTask(new AudioDevTask(AudioDevTask.Action.START, 0, 2), AudioTasksList.AFTER_PREV, 500);
            fail("a second start behind a start");
        } catch (IllegalStateException expected) {
        }
        // AFTER_PREV makes STOP start as soon as the task before it ends, here when START times
        // out.
        tasks.addTask(new AudioDevTask(AudioDevTask.Action.STOP, 0, 1), AudioTasksList.AFTER_PREV, 200);

        // At 99 ms the first task is still one millisecond short of its delay, so nothing has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertTrue(log.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList("START 1"), log);
        // At 600 ms START 1 times out after its 500 ms, and STOP 1 starts behind it within the
        // same idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("START 1", "timeout START", "STOP 1"), log);
        // Popping the running STOP before its 200 ms timeout must cancel that timeout. Another 500
        // ms pass with no new log entry, and the queue ends empty.
        tasks.popTask();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, log.size());
        assertFalse(tasks.hasTask());
    }

    @Test
    public void captureRatePrefers16kHzOrTakesTheGivenRate() {
        // A voice-call session on the built-in microphone. A rate of 0 settles on 16000 Hz, while
        // a nonzero rate such as 44100 is taken as given.
        AudioSession session = new AudioSession(new AudioDeviceDescriptor(AudioInDeviceType.TYPE_BUILTIN_MIC), 0,
                AudioManager.STREAM_VOICE_CALL);
        assertTrue(AudioRecorderJava.checkAndSetParams(session, 0));
        assertEquals(16000, session.getParams().getSampleRate());
        assertTrue(AudioRecorderJava.checkAndSetParams(session, 44100));
        assertEquals(44100, session.getParams().getSampleRate());
    }

    @Test
    @Config(shadows = FailingAudioRecord.class)
    public void recorderStartsAgainAfterMicrophoneFailedToOpen() throws InterruptedException {
        AudioRecorderJava recorder = new AudioRecorderJava();
        // The recorder may settle off the calling thread, so the test polls for up to 2 s (200
        // tries of 10 ms) for it to fall back to idle.
        recorder.startRecord(false, 16000);
        for (int i = 0; i < 200 && !recorder.isIdleState(); i++) {
            Thread.sleep(10);
        }
        assertTrue(recorder.isIdleState());
        // A second start after the failure must not throw; reaching the end of the test is the
        // pass.
        recorder.startRecord(false, 16000);
    }

    /**
     * Sources go to the shadow AudioManager's input list and all others to its output list, and
     * the listener ignores change events. initDevicesList runs before the manager is returned, so
     * its lists are already loaded.
     */
    private static AudioDevicesManager devicesManager(AudioDeviceInfo... infos) {
        List<AudioDeviceInfo> in = new ArrayList<>();
        List<AudioDeviceInfo> out = new ArrayList<>();
        for (AudioDeviceInfo info : infos) {
            (info.isSource() ? in : out).add(info);
        }
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setInputDevices(in);
        shadowOf(audioManager).setOutputDevices(out);
        AudioDevicesManager devices = AudioDevicesManager.create(audioManager, new Handler(Looper.getMainLooper()),
                new AudioDevicesManager.IDevicesListEventListener() {
                    @Override
                    public void notifyDevlistObservers(int oldAdId, AudioDeviceDescriptor newAd) {
                    }

                    @Override
                    public void applyDevListDifference(List addedList, List removedList) {
                    }
                }, false);
        devices.initDevicesList();
        return devices;
    }

    /**
     * An AudioRecord whose native side fails to set up, as with a busy or forbidden microphone.
     */
    @Implements(AudioRecord.class)
    public static class FailingAudioRecord {
        @Implementation
        protected int native_setup(Object recordThis, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int buffSizeInBytes, int[] sessionId, Parcel attributionSource,
                long nativeRecordInJavaObj, int maxSharedAudioHistoryMs, int halInputFlags) {
            // A nonzero result from native setup leaves each AudioRecord built under this shadow
            // uninitialised.
            return -1;
        }
    }
}
