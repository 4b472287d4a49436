/*
 * Exercises the video manager end to end under Robolectric. The SDK starts in setUp, the manager
 * comes from the app's hardware managers, and tests drive login, a placed call and capture, then
 * read back from the JniMethods.Server stub what reached the engine. Camera1 runs on three
 * shadowed cameras whose parameters ShadowDeviceCamera fills in, and Camera2 is added through
 * shadow CameraManager characteristics. Helpers wait for the manager's camera executor
 * (cameraCommandsDone), drain the main looper (idle) and feed preview frames by hand
 * (deliverFramesUntil), since no camera makes any. tearDown restores the preset, releases capture
 * and stops the SDK, in that order.
 */
package com.vc.hwlib.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.DevicePropertyType;
import com.vc.data.struct.Triple;
import com.vc.gui.activities.Call;
import com.vc.hwlib.DevicePreset;
import com.vc.intent.EventCameraStateChanged;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.JniMethods;
import com.vc.listeners.CameraErrorsSender;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video manager as the registry runs it once the SDK has started, in a call the user placed:
 * on a Camera1 device of three cameras (ShadowDeviceCamera), and on Camera2 as far as Robolectric
 * runs it (its ImageReader makes no camera frames).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoManagerTest.ShadowDeviceCamera.class)
public class VideoManagerTest {
    private final TrueConfSDK sdk = TrueConfSDK.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Counts the EventCameraStateChanged events EventBus delivers to onEvent.
     */
    private final AtomicInteger stateEvents = new AtomicInteger();
    /**
     * One preview holder serves each test's acquire and release calls; startCall gives it an
     * 800x600 texture.
     */
    private final Camera1APIPreviewHolder holder = new Camera1APIPreviewHolder();
    private final CameraCharacteristics camera2 = ShadowCameraCharacteristics.newCameraCharacteristics();
    /**
     * The preset taken when the test object is built; tearDown puts it back because one test
     * replaces it by reflection.
     */
    private final DevicePreset preset = App.getDevPreset();

    @Before
    public void setUp() {
        JniMethods.Server.reset();
        // Ids 0 and 1 face back with sensor orientation 90, and id 2 faces front with 270.
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(2, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        sdk.start(app, "localhost", false);
        idle();
        // The capture test expects the front camera, id 2, to be the default chosen here.
        video().getCameraManager().commandChangeDefaultCamera();
        // Registered after the SDK has started and settled, so stateEvents counts from this point
        // on.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(App.class, "m_devicePreset", preset);
        EventBus.getDefault().unregister(this);
        // Capture is released and the camera executor drained before the camera state is reset and
        // the SDK stops.
        video().hardwareCameraCaptureRelease();
        cameraCommandsDone();
        video().setCameraState(true, false);
        sdk.stop();
        idle();
        JniMethods.Server.reset();
    }

    public void onEvent(EventCameraStateChanged event) {
        stateEvents.incrementAndGet();
    }

    @Test
    public void cameraOffAndOnReachesTheEngine() {
        // Mute, mute again, then unmute yields two state events, so the repeated mute is expected
        // to raise none. The engine stub sees the enabled flag follow, with all three cameras
        // counted.
        sdk.muteCamera(true);
        assertTrue(sdk.cameraMuted());
        idle();
        assertFalse(JniMethods.Server.getCapturerStates().cameraEnabled);
        assertEquals(3, JniMethods.Server.getCapturerStates().cameraCount);
        sdk.muteCamera(true);
        sdk.muteCamera(false);
        idle();
        assertFalse(sdk.cameraMuted());
        assertEquals(2, stateEvents.get());
        assertTrue(JniMethods.Server.getCapturerStates().cameraEnabled);
    }

    @Test
    public void captureInACallSendsFramesAndARejectedOneReopensTheCamera() {
        video().hardwareCameraCaptureAcquire(holder);
        // Acquiring before any call opens no camera.
        assertEquals(null, camera());
        startCall();
        assertTrue(shadowOf(camera()).isPreviewing());
        // the front camera is the default; sizes below 640x480 are not offered
        assertEquals(1, JniMethods.Server.getCameraResolutions().size());
        // Index 1 of a resolution entry holds the width (Camera2's entry below shows format,
        // width, height, rate): 800 for the front camera's only size of at least 640x480.
        assertEquals(800, JniMethods.Server.getCameraResolutions().get(0)[1]);
        assertTrue(video().isFrontCameraRunned());
        sendFrame();
        // Frames reach the engine at the camera's 800x600 preview size.
        assertArrayEquals(new int[]{800, 600}, JniMethods.Server.getLastVideoSize());

        // released and taken again, as the call screen does when it is rebuilt
        video().hardwareCameraCaptureRelease();
        cameraCommandsDone();
        video().hardwareCameraCaptureAcquire(holder);
        Camera rejected = camera();
        // The stub refuses the next frame. The manager is expected to release that camera and open
        // another, which the loop waits for while still feeding frames to the refused one.
        JniMethods.Server.rejectNextVideoFrame();
        deliverFramesUntil(rejected, () -> camera() != rejected && camera() != null);
        assertTrue(shadowOf(rejected).isReleased());
        sendFrame();
    }

    @Test
    public void theCallScreenTakesThePreviewSizeAndTheCameraPreviews() {
        assertTrue(sdk.loginAs("user", "user-pw", false, false));
        idle();
        assertTrue(sdk.callTo("alice"));
        // callTo starts the call screen by intent, and setup runs the screen built from it through
        // create, start and resume.
        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        ActivityController<Call> screen = Robolectric.buildActivity(Call.class, intent).setup();
        try {
            // Robolectric makes no texture; one of the view's size, as the first draw makes, which
            // the view then tells of its size changes
            TextureView preview = screen.get().findViewById(R.id.callCameraPreview);
            SurfaceTexture texture = new SurfaceTexture(0);
            // Stored in the view's own texture field, then the listener is told the texture is
            // available at the view's size.
            ReflectionHelpers.setField(preview, "mSurface", texture);
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
            assertTrue(shadowOf(camera()).isPreviewing());
            sendFrame();
            // the back camera chooses 640x480: the view lays out again and the camera starts on it
            switchCamera();
            idle();
            assertTrue(shadowOf(camera()).isPreviewing());
            sendFrame();
            assertArrayEquals(new int[]{640, 480}, JniMethods.Server.getLastVideoSize());
        } finally {
            // Finishing the screen in finally keeps a failed assertion from leaving the activity
            // alive into tearDown.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void switchTorchModeRotationAndBackground() {
        startCall();
        switchCamera();
        // The first switch from the front camera lands on camera 0, the only one whose flash modes
        // include torch and whose sizes include 640x480.
        assertFalse(JniMethods.Server.getCapturerStates().frontCamera);
        assertTrue(JniMethods.Server.getCapturerStates().flashSupported);
        assertEquals(new VideoSize(640, 480), video().getCameraPreviewParameters().cameraImageSize);

        Camera beforeTorch = camera();
        // Turning the torch on reopens the camera: the old one is released and the new one has
        // torch mode set.
        video().getCameraManager().commandSetFlashlightMode(true);
        cameraCommandsDone();
        assertTrue(shadowOf(beforeTorch).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());

        // the engine is not asked for a size the user picked
        video().changeVideoCaptureMode(1);
        // Mode 1 moves the preview to 1280x720, camera 0's largest size, and the engine's list
        // grows to two entries.
        assertEquals(new VideoSize(1280, 720), video().getCameraPreviewParameters().cameraImageSize);
        assertEquals(2, JniMethods.Server.getCameraResolutions().size());

        // For this back camera of orientation 90, the display orientation is (90 − rotation + 360)
        // mod 360: 90 at rotation 0, and (90 − 90 + 360) mod 360 = 0 at ROTATION_90.
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        video().getCameraManager().commandUpdateDisplayOrientation();
        cameraCommandsDone();
        assertEquals(0, shadowOf(camera()).getDisplayOrientation());

        Camera foreground = camera();
        // Going to the background releases the camera, and coming back opens one that previews
        // again.
        holder.updateSize(new VideoSize(1280, 720));
        video().getCameraManager().onRunInBackground();
        assertTrue(shadowOf(foreground).isReleased());
        video().getCameraManager().onBackForeground();
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void cameraInfoAntibandingAndErrors() {
        // Each camera is listed with its largest preview size from ShadowDeviceCamera (1280x720,
        // 320x240, 800x600), and Camera1 devices report level legacy.
        assertEquals("cam1: 1280x720 back, hw level: legacy, cam2: 320x240 back, hw level: legacy, "
                + "cam3: 800x600 frontal, hw level: legacy", video().getCameraManager().getStringCamerasInfo());
        assertArrayEquals(new int[]{3}, video().getCameraManager().getCameraAntibandingParams());

        startCall();
        // Drains the errors logged so far, so the pull below returns only those from the switches.
        CameraErrorsSender.pullLastErrors();
        switchCamera();
        switchCamera();
        // Two switches go from the front camera to camera 0, then to camera 1. Camera 1 offers
        // only 320x240, below 640x480, and its start is expected to log invalid parameters.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        String errors = CameraErrorsSender.pullLastErrors();
        assertTrue(errors, errors.startsWith("startCamera: invalid parameters"));
    }

    @Test
    public void theApiFollowsThePresetTheModelAndTheHardwareLevel() {
        // Camera2 is expected only for a full-level camera. Legacy level falls back to API 1, and
        // so does the manufacturer and model set below, unless the preset's CAMERA_API_OVERRIDE
        // asks for 2.
        assertEquals(1, video().getCameraApiVersion(false));
        addCamera2();
        assertEquals(2, video().getCameraApiVersion(true));
        shadowOf(camera2).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        assertEquals(1, video().getCameraApiVersion(true));

        shadowOf(camera2).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        ShadowBuild.setManufacturer("Sony");
        ShadowBuild.setModel("E5823");
        assertEquals(1, video().getCameraApiVersion(true));
        DevicePreset override = new DevicePreset();
        override.setProperty(DevicePropertyType.CAMERA_API_OVERRIDE, 2);
        ReflectionHelpers.setStaticField(App.class, "m_devicePreset", override);
        assertEquals(2, video().getCameraApiVersion(true));
        // A switch to API 1 is refused while the preset forces API 2.
        assertFalse(video().switchCameraManager(1));
    }

    @Test
    public void switchingTheCameraKeepsTheChosenApiAndTheStoppedSdkHasAPlaceholderCamera() {
        addCamera2();
        assertEquals(2, video().getCameraApiVersion(true));
        // Without an override the switch to API 1 is accepted and holds across a camera switch.
        assertTrue(video().switchCameraManager(1));
        switchCamera();
        assertEquals(1, video().getCameraApiVersion(false));

        // After stop the manager answers commands with false. The SDK is started again so that
        // tearDown can stop it.
        sdk.stop();
        idle();
        assertFalse(video().getCameraManager().commandSetFlashlightMode(true));
        sdk.start(app, "localhost", false);
        idle();
    }

    @Test
    public void theFrameThreadEndsWithTheCapture() {
        // Workers already running are counted first, so threads left by earlier tests don't fail
        // this one.
        long workers = frameWorkers();
        startCall();
        sendFrame();
        video().hardwareCameraCaptureRelease();
        cameraCommandsDone();
        assertFrameWorkers(workers);
    }

    @Test
    public void camera2CaptureInACall() {
        long workers = frameWorkers();
        addCamera2();
        assertEquals(2, video().getCameraApiVersion(true));
        video().getCameraManager().commandChangeDefaultCamera();
        startCall();
        // Camera2's first entry is YUV_420_888 at 640x480 and 30 fps. 320x240 is left out and
        // 1280x720 makes the second entry.
        assertArrayEquals(new int[]{ImageFormat.YUV_420_888, 640, 480, 30}, JniMethods.Server.getCameraResolutions().get(0));
        assertEquals(2, JniMethods.Server.getCameraResolutions().size());
        assertEquals(new VideoSize(640, 480), video().getCameraPreviewParameters().cameraImageSize);
        // Only the Camera2 camera is listed now, at its largest size and full level.
        assertEquals("cam1: 1280x720 back, hw level: full", video().getCameraManager().getStringCamerasInfo());
        video().hardwareCameraCaptureRelease();
        cameraCommandsDone();
        assertFrameWorkers(workers);
    }

    /**
     * The threads now in a frame worker's loop.
     */
    private static long frameWorkers() {
        // Counts threads whose stack holds a frame in a CameraFrameHandler nested class whose name
        // starts with API.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(e -> e.getClassName().startsWith(CameraFrameHandler.class.getName() + "$API"))).count();
    }

    private static void assertFrameWorkers(long atMost) {
        // Polls for up to 1 s, since a worker may still be ending after capture is released.
        for (int i = 0; i < 100 && frameWorkers() > atMost; i++) {
            SystemClock.sleep(10);
        }
        assertTrue(frameWorkers() <= atMost);
    }

    private void addCamera2() {
        ShadowCameraCharacteristics shadow = shadowOf(camera2);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera2);
    }

    private void startCall() {
        // An 800x600 texture with a plain view gives capture a surface without any call screen.
        holder.setTexture(Triple.create((Object) new SurfaceTexture(0), new VideoSize(800, 600), new View(app)));
        assertTrue(sdk.loginAs("user", "user-pw", false, false));
        idle();
        assertTrue(sdk.callTo("alice"));
        idle();
        video().hardwareCameraCaptureAcquire(holder);
    }

    /**
     * Switches and waits until the switch, which ends by telling the engine the states, has run.
     */
    private static void switchCamera() {
        idle();
        // Kept so the assertion below can see that the engine received a new states object.
        Object states = JniMethods.Server.getCapturerStates();
        video().switchCamera();
        cameraCommandsDone();
        assertNotSame(states, JniMethods.Server.getCapturerStates());
    }

    /**
     * Waits until the camera commands posted so far have run: the manager runs them one at a
     * time, in order.
     */
    public static void cameraCommandsDone() {
        try {
            ((ExecutorService) ReflectionHelpers.getField(video().getCameraManager(), "mCameraExecutor"))
                    .submit(() -> null).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sendFrame() {
        int frames = JniMethods.Server.getVideoFrameCount();
        deliverFramesUntil(camera(), () -> JniMethods.Server.getVideoFrameCount() > frames);
    }

    /**
     * Delivers a frame of the preview size every 10 ms, as a running camera does, and runs the
     * main looper, until the condition holds; the frame thread sends the frames meanwhile.
     */
    private static void deliverFramesUntil(Camera camera, BooleanSupplier condition) {
        VideoSize size = video().getCameraPreviewParameters().cameraImageSize;
        // A YUV 4:2:0 frame takes 1.5 bytes per pixel, so 800x600 gives 800 × 600 × 3 / 2 = 720000
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Up to 500 rounds of 10 ms, about 5 s, before the assertion reports a timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static IVideoManager video() {
        return App.getManagers().getHardware().getVideo();
    }

    private static Camera camera() {
        // Reads the static AtomicReference in which the Camera1 manager keeps its open camera; it
        // yields null while none is open.
        return ((AtomicReference<Camera>) ReflectionHelpers.getStaticField(CameraAPI1Manager.class, "mCamera")).get();
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each camera's {preview sizes, flash modes, antibanding values}, and the view angles every
     * device reports.
     */
    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        /**
         * One row per camera id: preview sizes, flash modes and antibanding values, where an empty
         * string means none.
         */
        private static final String[][] DEVICE = {{"320x240,640x480,1280x720", "off,torch", "off,50hz,60hz,auto"},
                {"320x240", "", ""}, {"800x600,320x240", "", "auto"}};
        private boolean filled;

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Appends the extra keys once per shadow camera; later calls return the parameters as
            // they stand.
            if (!filled) {
                filled = true;
                // The camera's id, read from the shadow by reflection, picks its row.
                String[] device = DEVICE[(Integer) ReflectionHelpers.getField(this, "id")];
                // Flatten and unflatten round-trip the parameter string with the per-camera lists
                // appended, together with the fixed view angles of 60 and 45.
                parameters.unflatten(parameters.flatten() + ";preview-size-values=" + device[0] + ";flash-mode-values="
                        + device[1] + ";antibanding-values=" + device[2] + ";horizontal-view-angle=60;vertical-view-angle=45");
            }
            return parameters;
        }
    }
}
