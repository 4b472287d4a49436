/*
 * Runs one Camera2 camera for video capture from a process-wide singleton. It picks a camera by
 * its index in the id list, opens it, builds an ImageReader and a capture session, and passes each
 * frame, with its rotation and facing, to the shared CameraFrameHandler. Camera2 opens and
 * configures asynchronously, so a start blocks on latches while the callbacks arrive on a
 * dedicated HandlerThread. Commands run either on the caller's thread or on a single-thread
 * executor, and the state these threads share is kept in atomics. Errors met during a start go to
 * a registered callback when the start ends.
 */
package com.vc.hwlib.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.CameraError;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventCameraCountChanged;
import com.vc.intent.EventCaptureModeChanged;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.observer.OnCameraErrorsCheckFinished;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Camera2 counterpart of CameraAPI1Manager: the same commands on the same kind of executor,
 * frames taken from an ImageReader (YUV_420_888) and handed to CameraFrameHandler. Camera ids are
 * the positions in CameraManager.getCameraIdList().
 */
@TargetApi(21)
public class CameraAPI2Manager implements ICameraManager {

    private static final String TAG = "CameraAPI2Manager";
    /**
     * The frame ring size passed to CameraFrameHandler.execute.
     */
    private static final int CAMERA2_IMAGE_COUNT = 4;
    /**
     * The reader keeps two images more than the frame ring holds, the ones acquireLatestImage
     * takes while it drops the older images.
     */
    private static final int READER_IMAGE_COUNT = CAMERA2_IMAGE_COUNT + 2;
    /**
     * Sizes narrower than 640 or lower than 480 are never offered to the engine.
     */
    private static final int MIN_PREVIEW_WIDTH = 640;
    private static final int MIN_PREVIEW_HEIGTH = 480;
    /**
     * Bounds each wait in openCamera and createSession; after it the result is whatever the
     * callback had set by then, possibly null.
     */
    private static final long CAMERA_WAIT_SECONDS = 5;
    /**
     * Value of the turn angle preferences meaning none is set, so the angle is computed from the
     * sensor instead.
     */
    private static final int NO_TURN_ANGLE = 555;
    /**
     * The antibanding values by their Camera2 mode: CONTROL_AE_ANTIBANDING_MODE_OFF is 0, 50HZ 1,
     * 60HZ 2 and AUTO 3.
     */
    private static final List<String> ANTIBANDING_VALUES = Arrays.asList("off", "50hz", "60hz", "auto");
    /**
     * The names of the INFO_SUPPORTED_HARDWARE_LEVEL values: LIMITED is 0, FULL 1, LEGACY 2,
     * LEVEL_3 3 and EXTERNAL 4.
     */
    private static final String[] HARDWARE_LEVEL_NAMES = {"limited", "full", "legacy", "level 3", "external"};

    /**
     * Holder idiom: the instance is built on the first call, and class initialisation makes that
     * build happen once across threads.
     */
    public static CameraAPI2Manager getInstance() {
        return CameraAPI2ManagerHolder.INSTANCE;
    }

    private static class CameraAPI2ManagerHolder {
        static final CameraAPI2Manager INSTANCE = new CameraAPI2Manager();
    }

    /**
     * True when the camera this manager has selected (the default one while none is) reports the
     * LEGACY hardware level, or when there is no camera to ask.
     */
    public static boolean isCameraHasLegacyHardwareLevel() {
        CameraAPI2Manager manager = getInstance();
        // mCameraId is -1 when no camera was found, so the default id is tried instead; with no
        // cameras at all that is -1 too, and the null characteristics give true.
        int cameraId = manager.getCameraId() >= 0 ? manager.getCameraId() : manager.getDefaultCameraId();
        CameraCharacteristics characteristics = manager.getCharacteristics(cameraId);
        if (characteristics == null) {
            return true;
        }
        // A camera that reports no level is treated as legacy as well.
        Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        return level == null || level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    private final CameraFrameHandler cameraFrameHandler = CameraFrameHandler.getInstance();
    private final SendStatesToJniHelper paramsSender = new SendStatesToJniHelper();
    /**
     * One worker thread: posted commands run one at a time, in the order they were submitted.
     */
    private final ThreadPoolExecutor mCameraExecutor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private Handler mCameraHandler;
    private PreferencesManager mPreferencesManager;

    private final AtomicReference<CameraDevice> mCameraDevice = new AtomicReference<>();
    private final AtomicReference<CameraCaptureSession> mCaptureSession = new AtomicReference<>();
    private final AtomicReference<ImageReader> mImageReader = new AtomicReference<>();
    private final AtomicReference<Surface> mPreviewSurface = new AtomicReference<>();
    private final AtomicReference<CameraPreviewParameters> mCameraPreviewParameters =
            new AtomicReference<>(CameraPreviewParameters.INVALID);
    private final AtomicReference<Camera1APIPreviewHolder> surfaceHolder = new AtomicReference<>();
    /**
     * Computed when the singleton is built; -1 when no camera exists at that moment.
     */
    private final AtomicInteger mCameraId = new AtomicInteger(getDefaultCameraId());
    /**
     * The rotation sent with each frame.
     */
    private final AtomicInteger mFrameDegree = new AtomicInteger(0);
    private final AtomicBoolean mCameraPreviewRun = new AtomicBoolean(false);
    private final AtomicBoolean mWaitForCameraStart = new AtomicBoolean(false);
    private final AtomicBoolean mIsFrontCameraRunning = new AtomicBoolean(false);
    private final AtomicBoolean mIsSupportVideoFlashMode = new AtomicBoolean(false);
    private final AtomicBoolean mIsSurfaceAcquired = new AtomicBoolean(false);
    private final AtomicBoolean isAlreadyStarted = new AtomicBoolean(false);
    private final AtomicBoolean m_captureParametersSent = new AtomicBoolean(false);
    /**
     * Null until a torch command came.
     */
    private final AtomicReference<Boolean> mCameraFlashlightMode = new AtomicReference<>();
    /**
     * -1 lets the engine choose the size; 0 or more indexes the filtered size list directly.
     * changeVideoCaptureMode sets it and clearCameraSettings resets it.
     */
    private volatile int newCaptureMode = -1;
    /**
     * Guarded by synchronizing on the list itself, because saveError also runs on the camera
     * handler thread, not only on the thread doing a start.
     */
    private final ArrayList<CameraError> cameraErrorsList = new ArrayList<>();
    private final AtomicReference<OnCameraErrorsCheckFinished> cameraErrorsCheckFinishedCallback = new AtomicReference<>();
    /**
     * One entry per mode the camera reports, each a position in the anti_banding_params resource
     * array; rebuilt by initAvailableCameraParams.
     */
    private int[] availableAntibanding = null;

    /**
     * Called on the camera handler thread each time the reader has a new image.
     */
    private final ImageReader.OnImageAvailableListener mImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image;
            try {
                // acquireLatestImage closes older pending images and returns the newest one; it
                // throws IllegalStateException when maxImages are already acquired.
                image = reader.acquireLatestImage();
            } catch (IllegalStateException e) {
                // every image is still held by the frame ring
                return;
            }
            // When writeFrame returns true the handler keeps the image; on false it is closed here
            // so that the reader gets the slot back.
            if (image != null && !cameraFrameHandler.writeFrame(image, mFrameDegree.get(),
                    mCameraPreviewParameters.get().facing)) {
                image.close();
            }
        }
    };

    private CameraAPI2Manager() {
    }

    private CameraManager getSystemCameraManager() {
        return (CameraManager) App.getAppContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Created on first use and reused after that.
     */
    private PreferencesManager getPreferencesManager() {
        if (null == mPreferencesManager) {
            mPreferencesManager = new PreferencesManager(App.getAppContext());
        }
        return mPreferencesManager;
    }

    private IPreferenceHolder getPreferenceHolder() {
        return App.getManagers().getData().getPreferenceHolder();
    }

    /**
     * The thread the camera callbacks and frames arrive on, started on first use.
     */
    private synchronized Handler getCameraHandler() {
        // synchronized so that racing first calls still start only one thread; all device and
        // session callbacks, images and the repeating request use its looper.
        if (mCameraHandler == null) {
            HandlerThread cameraThread = new HandlerThread(TAG);
            cameraThread.start();
            mCameraHandler = new Handler(cameraThread.getLooper());
        }
        return mCameraHandler;
    }

    /**
     * Any access failure yields an empty array, which every caller treats as having no cameras.
     */
    private String[] getCameraIds() {
        try {
            return getSystemCameraManager().getCameraIdList();
        } catch (CameraAccessException | RuntimeException e) {
            return new String[0];
        }
    }

    /**
     * The list is fetched anew on each call; an index out of range or a failed lookup gives null.
     */
    private CameraCharacteristics getCharacteristics(int cameraId) {
        String[] ids = getCameraIds();
        if (cameraId < 0 || cameraId >= ids.length) {
            return null;
        }
        try {
            return getSystemCameraManager().getCameraCharacteristics(ids[cameraId]);
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
    }

    private static boolean isFront(CameraCharacteristics characteristics) {
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // Back, external or unknown facing all count as not front.
        return facing != null && facing == CameraMetadata.LENS_FACING_FRONT;
    }

    /**
     * As in CameraAPI1Manager: the first camera facing the wanted way (back with the Cardboard
     * setting "1", else front), else the last one, -1 without cameras.
     */
    public int getDefaultCameraId() {
        // Compared as a string: any value other than "1", null included, wants the front camera.
        boolean wantFront = !"1".equals(getPreferenceHolder().isUseCardBoard());
        int camId = -1;
        int camerasCount = getCameraIds().length;
        // Example: with cameras back then front and the setting off, the loop breaks at 1; with
        // two back cameras it never breaks and camId ends at 1, the last index.
        for (int i = 0; i < camerasCount; ++i) {
            camId = i;
            CameraCharacteristics characteristics = getCharacteristics(i);
            // A camera whose characteristics cannot be read is never matched, but it still becomes
            // the fallback if it is the last one.
            if (characteristics != null && isFront(characteristics) == wantFront) {
                break;
            }
        }
        return camId;
    }

    /**
     * Posts EventCameraCountChanged when no camera is found.
     */
    @Override
    public int getNumberOfCameras() {
        int camerasCount = getCameraIds().length;
        // The event is posted on every call that finds no camera, including those made from
        // getStringCamerasInfo and updateCameraId.
        if (camerasCount == 0) {
            EventBus.getDefault().post(new EventCameraCountChanged());
        }
        return camerasCount;
    }

    /**
     * Opens the current camera and starts capture into the frame ring, and into the preview
     * surface when it has the chosen size. Returns false if a start is already recorded or the
     * capture could not start.
     */
    private boolean startCamera() {
        // getAndSet makes the guard atomic, so of two concurrent starts only the first goes on;
        // only stopCamera clears the flag, so even after a failed start the next start needs a
        // stopCamera first.
        if (isAlreadyStarted.getAndSet(true)) {
            return false;
        }
        boolean result = false;
        // Exceptions from opening or configuring are recorded rather than thrown; a device or
        // reader already stored before the failure stays in its field until stopCamera closes it.
        try {
            result = runCapture(mCameraId.get());
        } catch (Exception e) {
            saveError("startCamera", CameraError.getExceptionStackTrace(e));
        }
        // A failed start marks the manager as waiting for the camera, and a successful one marks
        // the preview as running.
        mWaitForCameraStart.set(!result);
        mCameraPreviewRun.set(result);
        // Collected errors go to the callback whether the start succeeded or not.
        finishErrorsCheck();

        // Capture states go to the engine after the first successful start only; nothing here
        // clears the flag again.
        if (result && !m_captureParametersSent.get()) {
            paramsSender.sendVideoCapturerStatesAsync();
            m_captureParametersSent.set(true);
        }
        return result;
    }

    private boolean runCapture(int cameraId) throws CameraAccessException, InterruptedException {
        CameraCharacteristics characteristics = getCharacteristics(cameraId);
        if (characteristics == null) {
            return false;
        }
        // Facing, flash support and frame rotation are recorded before anything is opened, so they
        // describe the requested camera even when the start then fails.
        boolean isFront = isFront(characteristics);
        mIsFrontCameraRunning.set(isFront);
        Boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        mIsSupportVideoFlashMode.set(hasFlash != null && hasFlash);
        updateFrameDegree(characteristics);

        // May call into the engine to pick the size; an invalid result stops the start before the
        // camera is opened.
        CameraPreviewParameters previewParameters = selectCameraPreviewParameters(characteristics, isFront);
        if (!previewParameters.isValid()) {
            saveError("startCamera", "invalid parameters = " + previewParameters);
            return false;
        }

        // Blocks this thread until the camera opens, fails or CAMERA_WAIT_SECONDS pass.
        CameraDevice device = openCamera(getCameraIds()[cameraId]);
        if (device == null) {
            return false;
        }
        mCameraDevice.set(device);

        VideoSize size = previewParameters.cameraImageSize;
        // The reader takes the chosen size and format and holds at most READER_IMAGE_COUNT images
        // at a time.
        ImageReader reader = ImageReader.newInstance(size.width, size.height,
                previewParameters.cameraImageFormat, READER_IMAGE_COUNT);
        mImageReader.set(reader);
        cameraFrameHandler.execute(CAMERA2_API_VERSION, CAMERA2_IMAGE_COUNT);
        reader.setOnImageAvailableListener(mImageListener, getCameraHandler());

        List<Surface> surfaces = new ArrayList<>();
        // The reader surface always receives frames; the preview surface is added to it only when
        // the holder can take the chosen size.
        surfaces.add(reader.getSurface());
        Camera1APIPreviewHolder holder = surfaceHolder.get();
        if (holder != null) {
            // When the holder cannot use this size it is told to update its aspect ratio instead,
            // and only the reader gets camera frames.
            if (holder.isUsable(size) && holder.getPreviewTexture() instanceof SurfaceTexture) {
                SurfaceTexture texture = (SurfaceTexture) holder.getPreviewTexture();
                // Giving the texture the capture size lets the camera write frames of that size
                // onto it; the Surface made here is released in stopCamera.
                texture.setDefaultBufferSize(size.width, size.height);
                Surface previewSurface = new Surface(texture);
                mPreviewSurface.set(previewSurface);
                surfaces.add(previewSurface);
            } else {
                holder.updateAspectRatio();
            }
        }

        // Every output surface has to be listed when the session is created, since a request can
        // only target surfaces the session was configured with.
        CameraCaptureSession session = createSession(device, surfaces);
        if (session == null) {
            return false;
        }
        mCaptureSession.set(session);

        // TEMPLATE_RECORD is the Camera2 template meant for video recording, with steady frame
        // rates.
        CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        for (Surface surface : surfaces) {
            request.addTarget(surface);
        }
        // When the camera lists no fps ranges or lacks the antibanding mode, the template's
        // defaults stay in place.
        Range<Integer> fpsRange = selectFpsRange(characteristics);
        if (fpsRange != null) {
            request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        }
        Integer antibanding = getAntibandingModeFromSetting(characteristics);
        if (antibanding != null) {
            request.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, antibanding);
        }
        if (mIsSupportVideoFlashMode.get()) {
            // Torch only after a torch-on command; with no command or an off command the mode is
            // FLASH_MODE_OFF, and it is set only on cameras that have a flash.
            request.set(CaptureRequest.FLASH_MODE, Boolean.TRUE.equals(mCameraFlashlightMode.get())
                    ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
        }
        // The repeating request keeps frames flowing until the session closes; no capture callback
        // is given because frames arrive through the reader.
        session.setRepeatingRequest(request.build(), null, getCameraHandler());
        return true;
    }

    private CameraDevice openCamera(String cameraId) throws CameraAccessException, InterruptedException {
        // Turns the asynchronous open into a blocking call: the latch is released by whichever
        // callback fires first.
        final CountDownLatch opened = new CountDownLatch(1);
        final AtomicReference<CameraDevice> result = new AtomicReference<>();
        getSystemCameraManager().openCamera(cameraId, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                result.set(camera);
                opened.countDown();
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                // On disconnect or error the device is closed and result stays null, so the caller
                // sees a failed open.
                camera.close();
                opened.countDown();
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                saveError("openCamera", "camera error " + error);
                camera.close();
                opened.countDown();
            }
        }, getCameraHandler());
        // The await's return value is not checked; a null result after the wait reads as a failed
        // open to the caller.
        opened.await(CAMERA_WAIT_SECONDS, TimeUnit.SECONDS);
        return result.get();
    }

    /**
     * The list-of-surfaces form of createCaptureSession is deprecated on later API levels, which
     * is what the suppression covers.
     */
    @SuppressWarnings("deprecation")
    private CameraCaptureSession createSession(CameraDevice device, List<Surface> surfaces)
            throws CameraAccessException, InterruptedException {
        // Same latch pattern as openCamera; onConfigureFailed leaves result null.
        final CountDownLatch configured = new CountDownLatch(1);
        final AtomicReference<CameraCaptureSession> result = new AtomicReference<>();
        device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                result.set(session);
                configured.countDown();
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                saveError("createCaptureSession", "configuration failed");
                configured.countDown();
            }
        }, getCameraHandler());
        configured.await(CAMERA_WAIT_SECONDS, TimeUnit.SECONDS);
        return result.get();
    }

    /**
     * As in CameraAPI1Manager: the sizes below 640x480 are dropped; a capture mode of 0 or more
     * indexes the rest, otherwise they are pushed to the engine and it returns the index.
     */
    private CameraPreviewParameters selectCameraPreviewParameters(CameraCharacteristics characteristics,
            boolean isFrontCamera) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Only YUV_420_888 sizes are considered, the same format the reader is built with.
        Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
        if (sizes == null) {
            return CameraPreviewParameters.INVALID;
        }
        List<VideoSize> videoSizes = new ArrayList<>();
        for (Size size : sizes) {
            // Example: 1280x720 stays, while 640x360 is dropped because 360 is below 480. The
            // map's order is kept, and both the engine's index and a stored capture mode refer to
            // this filtered list.
            if (size.getWidth() >= MIN_PREVIEW_WIDTH && size.getHeight() >= MIN_PREVIEW_HEIGTH) {
                videoSizes.add(new VideoSize(size.getWidth(), size.getHeight()));
            }
        }

        int videoIndex = newCaptureMode;
        // Engine path: every size is pushed between BeginCameraEnumerate and EndCameraEnumerate
        // with the highest fps from selectFpsRange, or 0 when there is none, and the engine then
        // returns its chosen index.
        if (videoIndex < 0) {
            JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
            Range<Integer> fpsRange = selectFpsRange(characteristics);
            int maxFps = fpsRange != null ? fpsRange.getUpper() : 0;
            jni.BeginCameraEnumerate(false);
            for (VideoSize videoSize : videoSizes) {
                jni.PushCameraResolution(ImageFormat.YUV_420_888, videoSize.width, videoSize.height, maxFps);
            }
            jni.EndCameraEnumerate();
            videoIndex = jni.GetCameraPreviewSizeIndex();
        }
        // An index outside the list, such as -1 from the engine or a stored mode larger than this
        // camera's list, gives INVALID and the start fails.
        if (videoIndex < 0 || videoIndex >= videoSizes.size()) {
            return CameraPreviewParameters.INVALID;
        }
        CameraPreviewParameters result = new CameraPreviewParameters(videoSizes.get(videoIndex),
                ImageFormat.YUV_420_888, isFrontCamera);
        // Stored so that the image listener and getCameraPreviewParameters see the size and facing
        // in use; a failed selection returns before this, so the previous value stays.
        mCameraPreviewParameters.set(result);
        return result;
    }

    /**
     * As in CameraAPI1Manager: the highest upper bound, and among equal ones the narrowest range.
     */
    private static Range<Integer> selectFpsRange(CameraCharacteristics characteristics) {
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range<Integer> best = null;
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                // Example: with [15,30], [30,30] and [24,24], [15,30] is taken first, then [30,30]
                // replaces it because both reach 30 and its span 0 is below 15, and [24,24] loses
                // on its upper bound; the result is [30,30].
                if (best == null || range.getUpper() > best.getUpper()
                        || (range.getUpper().equals(best.getUpper())
                        && range.getUpper() - range.getLower() < best.getUpper() - best.getLower())) {
                    best = range;
                }
            }
        }
        return best;
    }

    /**
     * The antibanding setting ("off", "50hz", "60hz", "auto") as a Camera2 mode, when it is set
     * ("0" is not) and the camera has it.
     */
    private Integer getAntibandingModeFromSetting(CameraCharacteristics characteristics) {
        // A setting's position in ANTIBANDING_VALUES is used directly as the Camera2 mode number,
        // and any setting not in the list gives -1.
        int mode = ANTIBANDING_VALUES.indexOf(getPreferenceHolder().getAntibandingParam());
        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
        if (mode < 0 || modes == null) {
            return null;
        }
        // The mode is applied only if the camera lists it among its available antibanding modes.
        for (int available : modes) {
            if (available == mode) {
                return mode;
            }
        }
        return null;
    }

    /**
     * The frames leave the sensor unrotated: the back camera's image turns by the sensor
     * orientation less the display rotation, the front one's by their sum. An angle the user set
     * for this camera (the camera1 setting for the front one, camera2 for the back) replaces it.
     */
    private void updateFrameDegree(CameraCharacteristics characteristics) {
        boolean front = isFront(characteristics);
        int turnAngle = front ? getPreferencesManager().getSpecifiedBuiltInCamera1TurnAngle()
                : getPreferencesManager().getSpecifiedBuiltInCamera2TurnAngle();
        if (turnAngle != NO_TURN_ANGLE) {
            mFrameDegree.set(turnAngle);
            return;
        }
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int orientation = sensorOrientation != null ? sensorOrientation : 0;
        int degrees = getDisplayRotationDegrees();
        // Example: a front sensor at 270 with the display at 90 gives (270 + 90) % 360 = 0; a back
        // sensor at 90 with the display at 270 gives (90 - 270 + 360) % 360 = 180. Adding 360
        // keeps the back result from going negative.
        mFrameDegree.set(front ? (orientation + degrees) % 360 : (orientation - degrees + 360) % 360);
    }

    /**
     * Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
     */
    private int getDisplayRotationDegrees() {
        WindowManager windowManager = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3, and times 90 that gives the rotation in degrees.
        return windowManager.getDefaultDisplay().getRotation() * 90;
    }

    /**
     * Stops the frame ring and closes the session, the camera and the reader. Returns false only
     * when the teardown threw.
     */
    private boolean stopCamera() {
        boolean result = true;
        // The frame ring is cleared first; then each resource is taken out of its field and closed
        // in turn: session, camera, reader and preview surface.
        cameraFrameHandler.clearQueue();
        try {
            // getAndSet(null) closes each resource once even when stop runs twice; an exception
            // ends the chain and leaves the later fields still set.
            CameraCaptureSession session = mCaptureSession.getAndSet(null);
            if (session != null) {
                session.close();
            }
            CameraDevice device = mCameraDevice.getAndSet(null);
            if (device != null) {
                device.close();
            }
            ImageReader reader = mImageReader.getAndSet(null);
            if (reader != null) {
                reader.close();
            }
            Surface previewSurface = mPreviewSurface.getAndSet(null);
            if (previewSurface != null) {
                previewSurface.release();
            }
        } catch (Exception e) {
            saveError("stopCapture", CameraError.getExceptionStackTrace(e));
            result = false;
        }
        // The running and started flags are cleared even when the teardown threw, so a later start
        // is not blocked by the guard.
        mCameraPreviewRun.set(false);
        isAlreadyStarted.set(false);
        return result;
    }

    private boolean prepareCamera() {
        // A start is tried only after a teardown that did not throw.
        boolean result = stopCamera();
        if (result) {
            result = startCamera();
        }
        return result;
    }

    /**
     * Errors are collected only while an errors check callback is set.
     */
    private void saveError(String where, String text) {
        // With no callback set, errors are dropped.
        if (cameraErrorsCheckFinishedCallback.get() != null) {
            CameraError cameraError = new CameraError(where);
            cameraError.setErrorText(text);
            synchronized (cameraErrorsList) {
                cameraErrorsList.add(cameraError);
            }
        }
    }

    /**
     * A camera start ends the check: the errors collected since the last one go to the callback.
     */
    private void finishErrorsCheck() {
        OnCameraErrorsCheckFinished callback = cameraErrorsCheckFinishedCallback.get();
        if (callback != null) {
            ArrayList<CameraError> errors;
            synchronized (cameraErrorsList) {
                // The list is copied and cleared under the lock, so the callback below runs
                // outside it and each error is delivered once.
                errors = new ArrayList<>(cameraErrorsList);
                cameraErrorsList.clear();
            }
            callback.onCameraErrorsCheckFinished(errors);
        }
    }

    @Override
    public void setCameraErrorsCheckCallback(OnCameraErrorsCheckFinished finished) {
        cameraErrorsCheckFinishedCallback.set(finished);
    }

    private Future post(Callable commandCallable) {
        // Submitted commands run one at a time on the executor thread; the Future is not used by
        // the callers in this class.
        return mCameraExecutor.submit(commandCallable);
    }

    /**
     * Drops every command still waiting before posting, as CameraAPI1Manager does.
     */
    private Future clearQueueAndPost(Callable commandCallable) {
        // Queued restarts and switches are discarded so the new command does not wait behind them;
        // a command already running still finishes first.
        mCameraExecutor.getQueue().clear();
        return post(commandCallable);
    }

    @Override
    public void prepareTextureView(TextureView textureView) {
        // Only records that a surface was acquired; the texture view itself is not used here.
        mIsSurfaceAcquired.set(true);
    }

    @Override
    public void initAvailableCameraParams() {
        // Uses the current camera id; with -1 the characteristics are null and the list becomes
        // null.
        CameraCharacteristics characteristics = getCharacteristics(getCameraId());
        int[] modes = characteristics != null
                ? characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES) : null;
        if (modes == null) {
            availableAntibanding = null;
            return;
        }
        List<String> values = Arrays.asList(App.getAppContext().getResources().getStringArray(R.array.anti_banding_params));
        availableAntibanding = new int[modes.length];
        for (int i = 0; i < modes.length; i++) {
            // Each Camera2 mode number is turned into its name through ANTIBANDING_VALUES and then
            // into that name's position in the resource array; a name missing from the resource
            // leaves 0 in its slot.
            int index = values.indexOf(ANTIBANDING_VALUES.get(modes[i]));
            if (index != -1) {
                availableAntibanding[i] = index;
            }
        }
    }

    @Override
    public int[] getCameraAntibandingParams() {
        // Rebuilt from the current camera on every call.
        initAvailableCameraParams();
        return availableAntibanding;
    }

    /**
     * "cam1: 1920x1080 back, hw level: full, cam2: ..."; null when there are no cameras.
     */
    @Override
    public String getStringCamerasInfo() {
        int numberOfCams = getNumberOfCameras();
        if (numberOfCams == 0) {
            return null;
        }
        StringBuilder str = new StringBuilder();
        // Cameras whose characteristics cannot be read are skipped, but the numbering still counts
        // them: index 0 is always "cam1".
        for (int numOfCam = 0; numOfCam < numberOfCams; numOfCam++) {
            CameraCharacteristics characteristics = getCharacteristics(numOfCam);
            if (characteristics == null) {
                continue;
            }
            if (str.length() > 0) {
                str.append(", ");
            }
            int maxWidth = 0;
            int maxHeight = 0;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
            for (int i = 0; sizes != null && i < sizes.length; i++) {
                // The largest YUV size by pixel count; 0x0 when the map lists none.
                if (sizes[i].getWidth() * sizes[i].getHeight() > maxWidth * maxHeight) {
                    maxWidth = sizes[i].getWidth();
                    maxHeight = sizes[i].getHeight();
                }
            }
            str.append("cam").append(numOfCam + 1).append(": ").append(maxWidth).append('x').append(maxHeight)
                    .append(isFront(characteristics) ? " frontal" : " back")
                    .append(", hw level: ").append(getHardwareLevelName(characteristics));
        }
        return str.toString();
    }

    private static String getHardwareLevelName(CameraCharacteristics characteristics) {
        Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // A missing level or one outside the table gives "unknown".
        return level != null && level >= 0 && level < HARDWARE_LEVEL_NAMES.length
                ? HARDWARE_LEVEL_NAMES[level] : "unknown";
    }

    @Override
    public void setWaitForCameraStart(boolean val) {
        mWaitForCameraStart.set(val);
    }

    @Override
    public boolean isWaitForCameraStart() {
        return mWaitForCameraStart.get();
    }

    /**
     * Restarts only when a surface or texture view was acquired before going to the background.
     */
    @Override
    public void onBackForeground() {
        // The start runs on the caller's thread, and it does nothing if a start is still recorded.
        if (mIsSurfaceAcquired.get()) {
            startCamera();
        }
    }

    @Override
    public void onRunInBackground() {
        // Nothing to stop when no camera device is open.
        if (null == mCameraDevice.get()) {
            return;
        }
        stopCamera();
    }

    @Override
    public boolean isIdle() {
        // Only a command running right now counts; commands still waiting in the queue do not make
        // it busy.
        return 0 == mCameraExecutor.getActiveCount();
    }

    @Override
    public int getCameraId() {
        return mCameraId.get();
    }

    /**
     * The next camera, cyclic; -1 without cameras.
     */
    @Override
    public void updateCameraId() {
        int camerasCount = getNumberOfCameras();
        // Example: with 3 cameras, id 2 becomes 0, and -1 becomes 0 once a camera is found.
        mCameraId.set(camerasCount > 0 ? (mCameraId.get() + 1) % camerasCount : -1);
    }

    @Override
    public void onExternalCameraTurnAngleHasBeenChangedByUser() {

    }

    @Override
    public void onBuiltInCameraTurnAngleHasBeenChangedByUser() {
        CameraCharacteristics characteristics = getCharacteristics(getCameraId());
        if (characteristics != null) {
            // The new user angle applies to the following frames without a restart.
            updateFrameDegree(characteristics);
        }
    }

    @Override
    public boolean isNeedCameraDataRotation() {
        return getPreferenceHolder().isUseCameraSetDisplayOrientation();
    }

    /**
     * False until a torch command turned it on.
     */
    @Override
    public boolean isFlashlightModeEnabled() {
        return Boolean.TRUE.equals(mCameraFlashlightMode.get());
    }

    @Override
    public boolean isExternalCameraUsed() {
        CameraCharacteristics characteristics = getCharacteristics(getCameraId());
        Integer facing = characteristics != null ? characteristics.get(CameraCharacteristics.LENS_FACING) : null;
        return facing != null && facing == CameraMetadata.LENS_FACING_EXTERNAL;
    }

    @Override
    public boolean isFrontCameraRun() {
        return mIsFrontCameraRunning.get();
    }

    @Override
    public boolean isSupportVideoFlash() {
        return mIsSupportVideoFlashMode.get();
    }

    @Override
    public CameraPreviewParameters getCameraPreviewParameters() {
        return mCameraPreviewParameters.get();
    }

    @Override
    public boolean commandChangeDefaultCamera() {
        // Only changes the id; the camera is not restarted here.
        mCameraId.set(getDefaultCameraId());
        return true;
    }

    @Override
    public boolean commandPrepareCamera(Camera1APIPreviewHolder cameraPreviewHolder) {
        mIsSurfaceAcquired.set(true);
        // The holder is kept for later starts, each of which decides from it whether to add the
        // preview surface.
        surfaceHolder.set(cameraPreviewHolder);
        return commandPrepareCamera();
    }

    @Override
    public boolean commandPrepareCamera() {
        // Runs synchronously on the caller's thread, not on the executor, and reports true even
        // when the restart fails.
        prepareCamera();
        return true;
    }

    @Override
    public boolean commandSwitchCamera() {
        // Restarts with whatever id mCameraId already holds, since this command does not advance
        // it, then sends the capture states synchronously.
        post(new Callable<Void>() {
            @Override
            public Void call() {
                stopCamera();
                startCamera();
                paramsSender.sendVideoCaptorStates();
                return null;
            }
        });
        return true;
    }

    @Override
    public boolean commandStopCamera() {
        // Because of the queue clearing, the stop runs ahead of any commands that were still
        // waiting.
        clearQueueAndPost(new Callable<Void>() {
            @Override
            public Void call() {
                stopCamera();
                return null;
            }
        });
        return true;
    }

    /**
     * As in CameraAPI1Manager: the mode is stored, and outside an idle conference a changed mode
     * restarts the camera with it.
     */
    @Override
    public boolean commandSetFlashlightMode(boolean onOff) {
        Boolean previousMode = mCameraFlashlightMode.getAndSet(onOff);
        // While the conference manager is idle only the mode is stored, and the next start applies
        // it.
        if (App.getManagers().getAppLogic().getConferenceManager().isIdle()) {
            return true;
        }
        // Restarts when the torch is turned on for the first time or the mode changes; a first off
        // command does not restart, since with no command the flash is already off.
        if ((onOff && null == previousMode) || (null != previousMode && previousMode != onOff)) {
            post(new Callable<Void>() {
                @Override
                public Void call() {
                    stopCamera();
                    startCamera();
                    return null;
                }
            });
        }
        return true;
    }

    @Override
    public boolean commandUpdateDisplayOrientation() {
        post(new Callable<Void>() {
            @Override
            public Void call() {
                CameraCharacteristics characteristics = getCharacteristics(getCameraId());
                // Only while the preview runs; the new angle applies to following frames without a
                // restart.
                if (mCameraPreviewRun.get() && characteristics != null) {
                    updateFrameDegree(characteristics);
                }
                return null;
            }
        });
        return true;
    }

    /**
     * Runs on the caller's thread; the mode is stored between stop and start so the restart
     * selects the new size.
     */
    @Override
    public void changeVideoCaptureMode(int videoIndex) {
        // Both stop and start run on the caller's thread, outside the executor; a stored mode of 0
        // or more is used as the size index and the engine is not asked.
        stopCamera();
        newCaptureMode = videoIndex;
        if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
            // In Android TV mode, subscribers hear of the change before the restart.
            EventBus.getDefault().post(new EventCaptureModeChanged());
        }
        startCamera();
    }

    @Override
    public void clearCameraSettings() {
        // Back to sizes chosen by the engine; with the surface flag cleared, onBackForeground no
        // longer restarts the camera.
        newCaptureMode = -1;
        mIsSurfaceAcquired.set(false);
    }
}
