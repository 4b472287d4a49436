package com.vc.hwlib.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.struct.Triple;
import com.vc.intent.EventCameraStateChanged;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.JniMethods;
import com.vc.listeners.CameraErrorsSender;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video manager as the registry runs it once the SDK has started, on a Camera1 device of three
 * cameras (see ShadowDeviceCamera), in a call the user placed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoManagerTest.ShadowDeviceCamera.class)
public class VideoManagerTest {
    private final TrueConfSDK sdk = TrueConfSDK.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger stateEvents = new AtomicInteger();
    private final Camera1APIPreviewHolder holder = new Camera1APIPreviewHolder();

    @Before
    public void setUp() {
        JniMethods.Server.reset();
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(2, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        sdk.start(app, "localhost", false);
        idle();
        video().getCameraManager().commandChangeDefaultCamera();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        video().hardwareCameraCaptureRelease();
        waitFor(() -> camera() == null);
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
        sdk.muteCamera(true);
        assertTrue(sdk.cameraMuted());
        assertEquals(1, stateEvents.get());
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
    public void captureInACallSendsFramesOfTheSizeTheEngineChose() {
        video().hardwareCameraCaptureAcquire(holder);
        assertEquals(null, camera());
        startCall(800, 600);

        // the front camera is the default; sizes below 640x480 are not offered
        List<int[]> offered = JniMethods.Server.getCameraResolutions();
        assertEquals(1, offered.size());
        assertArrayEquals(new int[]{800, 600}, new int[]{offered.get(0)[1], offered.get(0)[2]});
        assertTrue(shadowOf(camera()).isPreviewing());
        assertTrue(video().isFrontCameraRunned());

        sendFrame();
        assertArrayEquals(new int[]{800, 600}, JniMethods.Server.getLastVideoSize());
    }

    @Test
    public void aRejectedFrameReopensTheCamera() {
        startCall(800, 600);
        // released and taken again, as the call screen does when it is rebuilt
        video().hardwareCameraCaptureRelease();
        waitFor(() -> camera() == null);
        video().hardwareCameraCaptureAcquire(holder);
        Camera rejected = camera();
        JniMethods.Server.rejectNextVideoFrame();
        shadowOf(rejected).invokePreviewCallback(new byte[800 * 600 * 3 / 2]);
        waitFor(() -> camera() != rejected && camera() != null);
        assertTrue(shadowOf(rejected).isReleased());
        assertTrue(video().getCameraPreviewParameters().isValid());
        sendFrame();
    }

    @Test
    public void switchTorchModeRotationAndBackground() {
        startCall(800, 600);
        switchCamera();
        assertFalse(JniMethods.Server.getCapturerStates().frontCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(JniMethods.Server.getCapturerStates().flashSupported);
        assertEquals(new VideoSize(640, 480), video().getCameraPreviewParameters().cameraImageSize);

        Camera beforeTorch = camera();
        video().getCameraManager().commandSetFlashlightMode(true);
        waitFor(() -> camera() != beforeTorch && camera() != null && video().getCameraManager().isIdle());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());

        // the engine is not asked for a size the user picked
        video().changeVideoCaptureMode(1);
        assertEquals(new VideoSize(1280, 720), video().getCameraPreviewParameters().cameraImageSize);
        assertEquals(2, JniMethods.Server.getCameraResolutions().size());

        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        video().getCameraManager().commandUpdateDisplayOrientation();
        waitFor(() -> shadowOf(camera()).getDisplayOrientation() == 0);

        Camera foreground = camera();
        holder.updateSize(new VideoSize(1280, 720));
        video().getCameraManager().onRunInBackground();
        assertTrue(shadowOf(foreground).isReleased());
        video().getCameraManager().onBackForeground();
        assertNotSame(foreground, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void cameraInfoAntibandingAndErrors() {
        // each camera reports its own sizes and a label of its own
        assertEquals("cam1: 1280x720 back, hw level: legacy, cam2: 320x240 back, hw level: legacy, "
                + "cam3: 800x600 frontal, hw level: legacy", video().getCameraManager().getStringCamerasInfo());
        assertArrayEquals(new int[]{3}, video().getCameraManager().getCameraAntibandingParams());

        startCall(800, 600);
        CameraErrorsSender.pullLastErrors();
        switchCamera();
        switchCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(shadowOf(camera()).isPreviewing());
        String errors = CameraErrorsSender.pullLastErrors();
        assertTrue(errors, errors.startsWith("startCamera: invalid parameters"));
    }

    private void startCall(int width, int height) {
        holder.setTexture(Triple.create((Object) new SurfaceTexture(0), new VideoSize(width, height), new View(app)));
        assertTrue(sdk.loginAs("user", "user-pw", false, false));
        idle();
        assertTrue(sdk.callTo("alice"));
        idle();
        video().hardwareCameraCaptureAcquire(holder);
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    /**
     * Switches and waits until the engine got the states the switch sends.
     */
    private static void switchCamera() {
        idle();
        Object states = JniMethods.Server.getCapturerStates();
        video().switchCamera();
        waitFor(() -> JniMethods.Server.getCapturerStates() != states);
    }

    private void sendFrame() {
        int frames = JniMethods.Server.getVideoFrameCount();
        VideoSize size = video().getCameraPreviewParameters().cameraImageSize;
        shadowOf(camera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        waitFor(() -> JniMethods.Server.getVideoFrameCount() > frames);
    }

    private static IVideoManager video() {
        return App.getManagers().getHardware().getVideo();
    }

    private static Camera camera() {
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
     * Runs the main looper until the condition holds; the camera and frame threads go on meanwhile.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The three cameras' parameters: {preview sizes, flash modes, antibanding values} by camera id,
     * and the view angles every device reports.
     */
    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        private static final String[][] DEVICE = {
                {"320x240,640x480,1280x720", "off,torch", "off,50hz,60hz,auto"},
                {"320x240", null, null},
                {"800x600,320x240", null, "auto"}};
        private boolean filled;

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (!filled) {
                filled = true;
                String[] device = DEVICE[(Integer) ReflectionHelpers.getField(this, "id")];
                parameters.set("preview-size-values", device[0]);
                parameters.set("horizontal-view-angle", "60");
                parameters.set("vertical-view-angle", "45");
                parameters.remove("flash-mode-values");
                parameters.remove("antibanding-values");
                if (device[1] != null) {
                    parameters.set("flash-mode-values", device[1]);
                }
                if (device[2] != null) {
                    parameters.set("antibanding-values", device[2]);
                }
            }
            return parameters;
        }
    }
}
