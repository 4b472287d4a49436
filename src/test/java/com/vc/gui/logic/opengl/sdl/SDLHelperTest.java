/*
 * Drives the SDL rendering bridge the way the engine does, with the SDK started against the fake
 * server: the surface's life cycle must reach the engine, and engine commands sent through
 * SDLJniHelper.sendMessage must reach the camera, audio, screen sharing, cast and call logic.
 * Before the start, setUp resets the server, registers two cameras and an earpiece and speaker
 * output so the hardware managers find them, and then subscribes the test to the event bus. The
 * test collects ScreenSharingEvent and GoogleCastEvent objects in arrival order. tearDown reverses
 * the setup: it unsubscribes, completes camera work, destroys the surface, stops the SDK and
 * resets the server.
 */
package com.vc.gui.logic.opengl.sdl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.TextResource;
import com.vc.data.struct.SurfaceParams;
import com.vc.gui.logic.opengl.sdl.SDLHelper.SDLCommand;
import com.vc.hwlib.video.CameraAPI1Manager;
import com.vc.hwlib.video.VideoManagerTest;
import com.vc.intent.JNICallback;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.JniMethods;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rendering bridge as the engine uses it, with the SDK started.
 */
@RunWith(RobolectricTestRunner.class)
public class SDLHelperTest {
    private final TrueConfSDK sdk = TrueConfSDK.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        JniMethods.Server.reset();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Two outputs with different ids, so SWITCH_TO_NEXT_AUDIO has another device to move to.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setOutputDevices(
                Arrays.asList(output(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 1), output(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2)));
        sdk.start(app, "localhost", false);
        idle();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Camera commands still pending are completed and the camera is sent to the background
        // before the surface is destroyed and the SDK is stopped.
        VideoManagerTest.cameraCommandsDone();
        CameraAPI1Manager.getInstance().onRunInBackground();
        video().setCameraState(true, false);
        SDLHelper.surfaceDestroyed();
        sdk.stop();
        idle();
        JniMethods.Server.reset();
    }

    /**
     * The event bus calls public methods named onEvent whose parameter type matches the posted
     * event, so these two methods are found when the test registers.
     */
    public void onEvent(JNICallback.ScreenSharingEvent event) {
        events.add(event);
    }

    public void onEvent(JNICallback.GoogleCastEvent event) {
        events.add(event);
    }

    @Test
    public void theSurfaceLifeReachesTheEngine() {
        SurfaceParams params = new SurfaceParams(1280, 720, PixelFormat.RGBA_8888, 320, 60f);
        SDLHelper.setSurfaceParams(params);
        assertNull(JniMethods.Server.getRenderSize());
        final Surface surface = new Surface(new SurfaceTexture(0));
        // The anonymous SurfaceView gives out a fake holder whose getSurface returns the prepared
        // Surface, so getNativeSurface can be checked with assertSame.
        SDLHelper.setGlSurface(new SurfaceView(app) {
            @Override
            public SurfaceHolder getHolder() {
                return new ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public Surface getSurface() {
                        return surface;
                    }
                };
            }
        });
        SDLHelper.setSurfaceParams(params);
        assertArrayEquals(new int[]{1280, 720}, JniMethods.Server.getRenderSize());
        SDLHelper.SDLResume();
        assertTrue(JniMethods.Server.isRenderingResumed());
        SDLHelper.SDLPause();
        assertFalse(JniMethods.Server.isRenderingResumed());

        assertSame(surface, SDLJniHelper.getNativeSurface());
        assertSame(app, SDLJniHelper.getContext());
        assertEquals(0, SDLJniHelper.inputGetInputDeviceIds(0).length);
        // Destroying the surface must clear both the engine's render size and the bridge's native
        // surface.
        SDLHelper.surfaceDestroyed();
        assertNull(JniMethods.Server.getRenderSize());
        assertNull(SDLJniHelper.getNativeSurface());
    }

    @Test
    public void theEngineCommandsReachTheApp() {
        send(SDLCommand.SDL_LOAD_RESOURCES);
        // Loading resources must deliver one image for each ImageResource value. For the hangup
        // image the third number must equal the first times the second times 4; for example 48 and
        // 48 give 9216.
        assertEquals(ImageResource.values().length, JniMethods.Server.getImageResources().size());
        int[] hangup = JniMethods.Server.getImageResources().get(ImageResource.HANGUP.getId());
        assertEquals(hangup[0] * hangup[1] * 4, hangup[2]);
        assertEquals(app.getString(R.string.btn_chat), JniMethods.Server.getTextResources().get(TextResource.CHAT.getId()));

        int camera = video().getCurrentCameraId();
        send(SDLCommand.CMD_CAMERA_SWITCH);
        // With exactly two cameras registered, a switch moves the id to (id + 1) % 2, so 0 becomes
        // 1 and 1 becomes 0.
        assertEquals((camera + 1) % 2, video().getCurrentCameraId());
        // the switch ends by telling the engine the states
        VideoManagerTest.cameraCommandsDone();
        assertNotNull(JniMethods.Server.getCapturerStates());
        send(SDLCommand.CMD_CAMERA_FLASH_ON);
        assertTrue(video().getCameraManager().isFlashlightModeEnabled());
        send(SDLCommand.CMD_CAMERA_FLASH_OFF);
        assertFalse(video().getCameraManager().isFlashlightModeEnabled());
        send(SDLCommand.CMD_CAMERA_SWITCH_PAUSE);
        // idleFor moves the looper's clock forward 300 ms, so work posted with a delay after the
        // pause command runs before cameraMuted is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(sdk.cameraMuted());

        IAudioManager audio = App.getManagers().getHardware().getAudio();
        // Direction 1 selects the output side. The next-audio command must replace the current
        // output object with a different one.
        Object output = audio.getCurrentDevice(1);
        send(SDLCommand.SWITCH_TO_NEXT_AUDIO);
        assertNotSame(output, audio.getCurrentDevice(1));
        // the microphone toggles, whatever the speaker's state
        send(SDLCommand.CMD_MUTE_AUDIO_CAPTURER);
        assertTrue(audio.getMuteState(true));
        send(SDLCommand.CMD_MUTE_AUDIO_CAPTURER);
        assertFalse(audio.getMuteState(true));

        // Screen share and cast each post exactly one event and the title change posts none, so
        // two events arrive in this order. The unknown code 12345 is still accepted by
        // sendMessage.
        send(SDLCommand.CMD_SCREEN_SHARE);
        send(SDLCommand.CMD_MIRACAST);
        send(SDLCommand.COMMAND_CHANGE_TITLE);
        assertTrue(SDLJniHelper.sendMessage(12345, 0));
        idle();
        assertEquals(2, events.size());
        assertTrue(((JNICallback.ScreenSharingEvent) events.get(0)).isEnabled());
        assertTrue(((JNICallback.GoogleCastEvent) events.get(1)).isEnabled());

        // Logs in and calls so that the hangup command has a conference to end; afterwards the
        // state machine must be back in the logged-in state.
        assertTrue(sdk.loginAs("user", "user-pw", false, false));
        idle();
        assertTrue(sdk.callTo("alice"));
        idle();
        assertTrue(sdk.isInConference());
        send(SDLCommand.CMD_CONFERENCE_HANGUP);
        assertEquals(JniMethods.STATE_LOGGED_IN, App.getManagers().getAppLogic().getJniManager().GetFSMState());
    }

    /**
     * Every command must be accepted. The main looper then runs so that work the command posted
     * has finished before anything is asserted.
     */
    private static void send(SDLCommand command) {
        assertTrue(SDLJniHelper.sendMessage(command.toInt(), 0));
        idle();
    }

    private static IVideoManager video() {
        return App.getManagers().getHardware().getVideo();
    }

    /**
     * Builds an output device through reflection on its port: role 2, two sample rates and the
     * given id, so the two outputs in setUp can be told apart.
     */
    private static AudioDeviceInfo output(int type, int id) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(port, "mRole", 2);
        ReflectionHelpers.setField(port, "mSamplingRates", new int[]{48000, 16000});
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return info;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
