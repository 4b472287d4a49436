/*
 * Drives one camera through the legacy android.hardware.Camera API. It opens a camera by id and
 * keeps only supported preview sizes of at least 640x480. The preview size is chosen from that
 * list by a stored capture-mode index, or by an index the native layer returns after the sizes are
 * pushed to it. It then applies the fps range, antibanding and flash settings, attaches a buffered
 * preview callback and starts preview on the holder's SurfaceTexture. Switch, stop, flashlight and
 * orientation commands run on a single-thread executor in submit order, while prepare,
 * capture-mode change and foreground restart run on the caller's thread. Shared state lives in
 * atomics, and start or stop errors are collected only while an errors-check callback is set, then
 * handed to it at the end of each start.
 */
package com.vc.hwlib.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("deprecation")
public class CameraAPI1Manager implements ICameraManager {

    private static final String TAG = "CameraAPI1Manager";
    /**
     * Static, so every instance shares the open Camera; stopCamera clears it with compareAndSet so
     * only one caller goes on to release a given camera.
     */
    private static   AtomicReference mCamera = new AtomicReference<Camera>();
    private PreferencesManager mPreferencesManager;
    /**
     * Creates the PreferencesManager with the application context on first use and returns the
     * same one afterwards.
     */
    private PreferencesManager getPreferencesManager(){
        if (null == mPreferencesManager){
            mPreferencesManager = new PreferencesManager(App.getAppContext());
        }
        return mPreferencesManager;
    }

    public class CameraParametersHelper {

        private final String TAG = CameraParametersHelper.class.getSimpleName();
        private static final boolean PRINT_LOG = false;

        /**
         * A null parameters object yields an empty list; otherwise every supported preview size
         * becomes one VideoSize in the camera's own order, with no filtering.
         */
        public List getVideoSizeList(Camera.Parameters params){

            if (null == params) {
                return new ArrayList();
            }

            List<Camera.Size> previewSizeList = params.getSupportedPreviewSizes();
            List<VideoSize> logicVideoSizeList = new ArrayList<>(previewSizeList.size());

            for (int i = 0; i < previewSizeList.size(); i++){
                Camera.Size size = previewSizeList.get(i);
                VideoSize videoSize = new VideoSize(size.width, size.height);
                logicVideoSizeList.add(videoSize);
            }

            return logicVideoSizeList;

        }
    }

    /**
     * Reads the turn-angle preference picked by mIsFrontCameraRunning; any value other than 555 is
     * passed to cameraDataHandler and gives true, while 555 leaves the handler alone and gives
     * false.
     */
    private boolean isBuiltInCameraTurnAngleHasBeenSpecifiedByUser(){
        if (mIsFrontCameraRunning.get()) {
            int turnAngle = getPreferencesManager().getSpecifiedBuiltInCamera1TurnAngle();
            if (turnAngle != 555) {
                cameraDataHandler.onAngleHasBeenChangedByUser(turnAngle);
                return true;
            }
        }
        else {
            int turnAngle = getPreferencesManager().getSpecifiedBuiltInCamera2TurnAngle();
            if (turnAngle != 555) {
                cameraDataHandler.onAngleHasBeenChangedByUser(turnAngle);
                return true;
            }
        }
        return false;
    }

    /**
     * Thin wrappers over Camera calls; most of them do nothing when the camera is null, so callers
     * can pass the current reference without checking it.
     */
    private static class CameraCommand17 {

        public void addCallbackBuffer(Camera cam, byte b[]) {
            cam.addCallbackBuffer(b);
        }

        public void autoFocus(Camera cam, Camera.AutoFocusCallback cb) {
            if (null != cam) {
                cam.autoFocus(cb);
            }
        }

        public void cancelAutoFocus(Camera cam) {
            if (null != cam) {
                cam.cancelAutoFocus();
            }
        }

        public Camera.Parameters getParameters(Camera cam) {
            Camera.Parameters parameters = null;
            if (null != cam) {
                parameters = cam.getParameters();
            }
            return parameters;
        }

        public void lock(Camera cam) {
            if (null != cam) {
                cam.lock();
            }
        }

        public void unlock(Camera cam) {
            if (null != cam) {
                cam.unlock();
            }
        }

        public Camera open() {
            return Camera.open();
        }

        /**
         * Calls Camera.open only for an id in [0, count), else returns null; for example, with two
         * cameras id 2 or -1 returns null. Counting can post EventCameraCountChanged.
         */
        public Camera open(int cameraId) {
            Camera result = null;
            int cameraCount = getCamerasCount();

            if (0 <= cameraId && cameraId < cameraCount) {
                result = Camera.open(cameraId);
            }

            return result;
        }

        /**
         * Only an IOException from reconnect gives false; a null camera counts as success.
         */
        public boolean reconnect(Camera cam) {
            boolean result = true;
            try {
                if (null != cam) {
                    cam.reconnect();
                }
            }
            catch (IOException e) {
                result = false;
            }
            return result;
        }

        public void release(Camera cam) {
            if (null != cam) {
                cam.release();
            }
        }

        public void setDisplayOrientation(Camera cam, int degrees) {
            if (null != cam) {
                cam.setDisplayOrientation(degrees);
            }
        }

        public void setErrorCallback(Camera cam,
                final Camera.ErrorCallback cb) {
            if (null != cam) {
                cam.setErrorCallback(cb);
            }
        }

        public void setOneShotPreviewCallback(Camera cam,
                final Camera.PreviewCallback cb) {
            if (null != cam) {
                cam.setOneShotPreviewCallback(cb);
            }
        }

        public void setParameters(Camera cam, Camera.Parameters params) {
            cam.setParameters(params);
        }

        public void setPreviewCallback(Camera cam,
                final Camera.PreviewCallback cb) {
            if (null != cam) {
                cam.setPreviewCallback(cb);
            }
        }

        public void setPreviewCallbackWithBuffer(Camera cam,
                final Camera.PreviewCallback cb) {
            if (null != cam) {
                cam.setPreviewCallbackWithBuffer(cb);
            }
        }

        public void takePicture3p(Object a, Object b) {

        }
        public void takePicture4p(Object a, Object b) {

        }

        /**
         * Returns false only when setPreviewDisplay throws IOException; a null camera gives true
         * without doing anything.
         */
        public boolean setPreviewDisplay(Camera cam,
                SurfaceHolder surfaceHolder) {
            boolean result = true;
            if (null != cam) {
                try {
                    cam.setPreviewDisplay(surfaceHolder);
                }
                catch (IOException e) {
                    result = false;
                }
            }
            return result;
        }

        public void setZoomChangeListener(Camera cam,
                Camera.OnZoomChangeListener listener) {
            if (null != cam) {
                cam.setZoomChangeListener(listener);
            }
        }

        public void startPreview(Camera cam) {
            if (null != cam) {
                cam.startPreview();
            }
        }

        public void startSmoothZoom(Camera cam, int value) {
            if (null != cam) {
                cam.startSmoothZoom(value);
            }
        }

        public void stopPreview(Camera cam) {
            if (null != cam) {
                cam.stopPreview();
            }
        }

        public void stopSmoothZoom(Camera cam) {
            if (null != cam) {
                cam.stopSmoothZoom();
            }
        }

        public Camera.CameraInfo getCameraInfo(int cameraId) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info;
        }

        /**
         * Posts EventCameraCountChanged on every call that finds zero cameras, including calls
         * made through open and getDefaultCameraId.
         */
        public int getCamerasCount() {
            int camerasCount = Camera.getNumberOfCameras();
            if (camerasCount == 0)
                EventBus.getDefault().post(new EventCameraCountChanged());

            return camerasCount;
        }

        public int getCameraFacing(int cameraId) {
            Camera.CameraInfo info = getCameraInfo(cameraId);
            return info.facing;
        }

        /**
         * Needs a camera, a holder and a preview texture that is a SurfaceTexture. It sets the
         * texture, turns the shutter sound off, then starts preview. A missing piece or an
         * IOException gives false; other exceptions reach the caller.
         */
        public boolean setPreviewTextureAndStart(Camera cam,
                Camera1APIPreviewHolder backgroundHolder) {

            boolean result = true;

            if (null != cam && null != backgroundHolder) {
                Object previewHolder = backgroundHolder.getPreviewTexture();

                if (null != previewHolder
                        && previewHolder instanceof SurfaceTexture) {
                    try {
                        SurfaceTexture surfaceTexture = (SurfaceTexture) previewHolder;
                        cam.setPreviewTexture(surfaceTexture);
                        cam.enableShutterSound(false);
                        cam.startPreview();
                    }
                    catch (IOException e) {
                        result = false;
                    }

                } else {
                    result = false;
                }

            } else {
                result = false;
            }

            return result;
        }

        public void setFaceDetectionListener(Camera cam,
                Camera.FaceDetectionListener listener) {
            if (null != cam) {
                cam.setFaceDetectionListener(listener);
            }
        }

        public void startFaceDetection(Camera cam) {
            if (null != cam) {
                cam.startFaceDetection();
            }
        }

        public void stopFaceDetection(Camera cam) {
            if (null != cam) {
                cam.stopFaceDetection();
            }
        }

        /**
         * Builds a readable summary of supported sizes, formats, fps ranges and current settings;
         * null parameters give a fixed message instead.
         */
        public String dumpParameters(Camera.Parameters params) {
            StringBuilder messageBuilder = new StringBuilder();

            if (null != params) {
                List<Camera.Size> previewSizes = params
                        .getSupportedPreviewSizes();
                List<Integer> previewFormats = params
                        .getSupportedPreviewFormats();
                List<int[]> fpsSettings = params.getSupportedPreviewFpsRange();

                messageBuilder.append("preview sizes : ");
                for (Camera.Size s : previewSizes) {
                    messageBuilder.append(s.width);
                    messageBuilder.append('x');
                    messageBuilder.append(s.height);
                    messageBuilder.append(' ');
                }
                messageBuilder.append('\n');

                messageBuilder.append("preview formats : ");
                for (Integer f : previewFormats) {
                    messageBuilder.append(f.intValue());
                    messageBuilder.append(' ');
                }
                messageBuilder.append('\n');

                messageBuilder.append("fps range : ");
                for (int[] ii : fpsSettings) {
                    messageBuilder.append(" [");
                    for (int i : ii) {
                        messageBuilder.append(i);
                        messageBuilder.append(' ');
                    }
                    messageBuilder.append(']');
                }
                messageBuilder.append('\n');

                messageBuilder.append("preview size : ");
                Camera.Size previewSize = params.getPreviewSize();
                // A missing preview size is appended as the text "null".
                if (null == previewSize) {
                    messageBuilder.append(previewSize);
                } else {
                    messageBuilder.append(previewSize.width);
                    messageBuilder.append('x');
                    messageBuilder.append(previewSize.height);
                }
                messageBuilder.append(" rotation : ");
                messageBuilder.append(params.get("rotation"));
                messageBuilder.append(" horizontal view angle : ");
                messageBuilder.append(params.getHorizontalViewAngle());
                messageBuilder.append(" vertical view angle : ");
                messageBuilder.append(params.getVerticalViewAngle());
                messageBuilder.append(" scene mode : ");
                messageBuilder.append(params.getSceneMode());
                messageBuilder.append(" supported scene modes : ");
                messageBuilder.append(params.getSupportedSceneModes());
                messageBuilder.append(" exposure compensation : ");
                messageBuilder.append(params.getExposureCompensation());
                messageBuilder.append(" exposure compensation step : ");
                messageBuilder.append(params.getExposureCompensationStep());
                messageBuilder.append(" max exposure compensation : ");
                messageBuilder.append(params.getMaxExposureCompensation());
                messageBuilder.append(" min exposure compensation : ");
                messageBuilder.append(params.getMinExposureCompensation());
                messageBuilder.append(" supported flash modes : ");
                messageBuilder.append(params.getSupportedFlashModes());
            } else {
                messageBuilder.append("no valid parameters");
            }

            return messageBuilder.toString();
        }
    }

    /**
     * Returns the holder's instance, making a new one only if that field has been set to null.
     */
    public static CameraAPI1Manager getInstance(){
        if (CameraAPI1ManagerHolder.INSTANCE == null) {
            CameraAPI1ManagerHolder.INSTANCE = new CameraAPI1Manager();
        }
        return CameraAPI1ManagerHolder.INSTANCE;
    }

    /**
     * The holder is initialized on first access, which builds the first instance.
     */
    private static class CameraAPI1ManagerHolder{
        public static CameraAPI1Manager INSTANCE = new CameraAPI1Manager();
    }

    private final CameraCommand17 mCameraCommand = new CameraCommand17();

    /**
     * Both bounds must be met for a supported size to be offered; for example 640x360 is dropped
     * because its height is under 480.
     */
    private static final int MIN_PREVIEW_WIDTH = 640;
    private static final int MIN_PREVIEW_HEIGTH = 480;

    /**
     * Degrees last given to Camera.setDisplayOrientation; cameraDataHandler gets this same atomic,
     * so it sees each update.
     */
    private final AtomicInteger mDisplayOrientation = new AtomicInteger(0);
    /**
     * Stays INVALID until selectCameraPreviewParameters picks a size; cameraDataHandler and
     * allocateBuff read it.
     */
    private final AtomicReference mCameraPreviewParameters = new AtomicReference<CameraPreviewParameters>(
            CameraPreviewParameters.INVALID);

    /**
     * Receives preview frames and camera errors, and shares the preview-parameter and orientation
     * atomics with this manager.
     */
    private final CameraPreviewCallback cameraDataHandler = new CameraPreviewCallback(
            mCameraPreviewParameters, mDisplayOrientation
    );
    /**
     * One worker thread with an unbounded queue, so posted commands run one at a time in submit
     * order; clearTasks drops those not yet started.
     */
    private final ThreadPoolExecutor mCameraExecutor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());

    /**
     * Wants the back camera when the cardboard preference is "1", else the front one. Ids are
     * scanned in order and the scan stops at the first match. With no match the last id scanned
     * comes back, and -1 when there are no cameras. Example: two back cameras while front is
     * wanted gives 1.
     */
    public int getDefaultCameraId() {

        int camId = -1;

        int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        boolean isUseCardBoard = App.getManagers().getData()
                .getPreferenceHolder().isUseCardBoard().equals("1");
        if (!isUseCardBoard)
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

        boolean hasCamera = false;
        int camerasCount = mCameraCommand.getCamerasCount();
        for (int i = 0; !hasCamera && i < camerasCount; ++i) {
            camId = i;
            int cameraFacing = mCameraCommand.getCameraFacing(i);
            if (cameraFacing == facing) {
                hasCamera = true;
            }
        }

        return camId;
    }

    /**
     * Set once at construction from the default id, so it can be -1 when no camera exists;
     * updateCameraId and commandChangeDefaultCamera change it later.
     */
    private final AtomicInteger mCameraId = new AtomicInteger(
            getDefaultCameraId());
    /**
     * True only when runPreview's result was true; stopCamera and a failed runPreview reset it.
     */
    private final AtomicBoolean mCameraPreviewRun = new AtomicBoolean(false);
    /**
     * runPreview sets this to the opposite of its result, so it is true while a start has not yet
     * succeeded.
     */
    private final AtomicBoolean mWaitForCameraStart = new AtomicBoolean(false);
    /**
     * Gate for saveError; setCameraErrorsCheckCallback sets it to whether a callback is present.
     */
    private final AtomicBoolean checkErrors = new AtomicBoolean(false);
    /**
     * Refreshed by every getCameraInfo call from the facing of mCameraId.
     */
    private final AtomicBoolean mIsFrontCameraRunning = new AtomicBoolean(false);
    private final AtomicBoolean mIsSupportVideoFlashMode = new AtomicBoolean(false);
    /**
     * Set when a surface or texture view is handed in and cleared by clearCameraSettings;
     * onBackForeground restarts the camera only while it is true.
     */
    private final AtomicBoolean mIsSurfaceAcquired = new AtomicBoolean(false);
    private final AtomicReference mCameraColorEffect = new AtomicReference<String>();
    /**
     * Holds the torch or off mode string, or null before any flashlight command; runPreview
     * applies it when the camera supports it.
     */
    private final AtomicReference mCameraFlashlightMode = new AtomicReference<String>();
    private final AtomicReference mCameraPreviewSize = new AtomicReference<VideoSize>();
    /**
     * Preview target stored by commandPrepareCamera; runPreview starts preview on it when its
     * usability check passes.
     */
    private final AtomicReference surfaceHolder = new AtomicReference<Camera1APIPreviewHolder>();

    /**
     * Errors saved while checkErrors is set; startCamera swaps it for a fresh list when it hands
     * it to the callback.
     */
    private final AtomicReference cameraErrorsList = new AtomicReference<ArrayList<CameraError>>(
            new ArrayList<CameraError>());

    private final AtomicReference cameraParamHelper = new AtomicReference<CameraParametersHelper>(
            new CameraParametersHelper());
    private final AtomicReference cameraErrorsCheckFinishedCallback = new AtomicReference<OnCameraErrorsCheckFinished>();

    CameraPreviewCallback getCameraDataHandler(){
        return cameraDataHandler;
    }

    @Override
    public CameraPreviewParameters getCameraPreviewParameters() {
        return (CameraPreviewParameters) mCameraPreviewParameters.get();
    }

    @Override
    public boolean isWaitForCameraStart() {
        return mWaitForCameraStart.get();
    }

    @Override
    public void setWaitForCameraStart(boolean waitForCameraStart) {
        mWaitForCameraStart.set(waitForCameraStart);
    }

    public boolean isCameraPreviewRunned() {
        return mCameraPreviewRun.get();
    }

    @Override
    public boolean isSupportVideoFlash() {
        return mIsSupportVideoFlashMode.get();
    }

    /**
     * Blocks a second open until stopCamera resets it. It is also set when open returns null, but
     * not when open throws.
     */
    private AtomicBoolean isAlreadyStarted = new AtomicBoolean(false);
    /**
     * Makes sure the asynchronous capture-state send happens once, after the first successful
     * start.
     */
    private AtomicBoolean m_captureParametersSent = new AtomicBoolean(false);

    private boolean startCamera() {
        // Already started: nothing is opened and false is returned, so a restart must go through
        // stopCamera first.
        if (isAlreadyStarted.get()) {
            return false;
        }
        int cameraId = mCameraId.get();
        boolean result = false;
        try {
        	// open returns null for an out-of-range id, which leaves result false and skips
        	// runPreview.
        	mCamera.set(mCameraCommand.open(cameraId));
            Camera cam = (Camera) mCamera.get();
            if (null != cam) {
                result = runPreview(cam.getParameters());
            }
        	isAlreadyStarted.set(true);
        } catch (Exception ex) {
            CameraError cameraError = new CameraError("startCamera");
            cameraError.setExceptionStackTrace(CameraError.getExceptionStackTrace(ex));
            saveError(cameraError);
        }

        // The states are sent only after a start that returned true, and only once for this
        // instance.
        if (result && !m_captureParametersSent.get()){
            paramsSender.sendVideoCapturerStatesAsync();
            m_captureParametersSent.set(true);
        }
        
        // No matter if we have found that this angle, or not.
        isBuiltInCameraTurnAngleHasBeenSpecifiedByUser();

        // The errors saved up to this start go to the errors check, if one is set.
        OnCameraErrorsCheckFinished errorsCheck = (OnCameraErrorsCheckFinished) cameraErrorsCheckFinishedCallback.get();
        if (errorsCheck != null) {
            // getAndSet hands over the collected list and installs an empty one, so each error is
            // delivered to the callback only once.
            errorsCheck.onCameraErrorsCheckFinished((ArrayList) cameraErrorsList.getAndSet(new ArrayList<CameraError>()));
        }

        return result;
    }

    /**
     * Reapplies the display orientation only while preview runs; the return value is always true.
     */
    private boolean setCameraUpdateDisplayOrientation() {

        if (mCameraPreviewRun.get()) {
            setDisplayOrientation(getCameraInfo());
        }

        return true;
    }

    /**
     * Opens the camera only to read its parameters, then releases it and clears mCamera.
     * Returns null if the open fails, the id is out of range, or reading throws.
     */
    public Camera.Parameters startStopCameraForParams(int cameraId) {
        try {
        	mCamera.set(mCameraCommand.open(cameraId));
        } catch (Exception ex) {
            return null;
        }
        if (null == mCamera.get()) {
            return null;
        }
        try {
            Camera.Parameters params = ((Camera) mCamera.get()).getParameters();
            ((Camera) mCamera.get()).release();
            mCamera.set(null);
            return params;
        } catch (Exception ex) {
          //do nothing here
        }
        return null;
    }

    private boolean runPreview(Camera.Parameters params) {
        try {
            boolean result = true;

            // getCameraInfo also refreshes mIsFrontCameraRunning, so it has to run before that
            // flag is read on the next line.
            Camera.CameraInfo cameraInfo = getCameraInfo();

            CameraPreviewParameters previewParameters = selectCameraPreviewParameters(params, mIsFrontCameraRunning.get());

            if (previewParameters.isValid()) {

                mCameraCommand.dumpParameters(params);
                int minFps = 0;
                int maxFps = 0;
                // Picks the range with the highest upper bound and breaks ties by the narrowest
                // width. Example: [15000,30000], [30000,30000], [7000,24000] gives index 1,
                // because 30000 ties and width 0 is under 15000.
                int idx = -1;

                List<int[]> lstFps = params.getSupportedPreviewFpsRange();

                int fpsDelta = -1;
                for (int k = 0; k < lstFps.size(); k++) {
                    int[] range = lstFps.get(k);

                    if (range[1] > maxFps) {
                        idx = k;
                        minFps = range[0];
                        maxFps = range[1];
                        fpsDelta = maxFps - minFps;
                    } else if (range[1] == maxFps) {
                        int rangeWidth = range[1] - range[0];
                        if (rangeWidth < fpsDelta) {
                            idx = k;
                            minFps = range[0];
                            maxFps = range[1];
                            fpsDelta = rangeWidth;
                        }
                    }
                }

                // The range is applied only if one was found and both bounds are positive;
                // otherwise the camera keeps its current range.
                if (-1 != idx && maxFps > 0 && minFps > 0) {
                    params.setPreviewFpsRange(lstFps.get(idx)[0],
                            lstFps.get(idx)[1]);
                }

                List<String> supportedFlashMode = params
                        .getSupportedFlashModes();

                List<String> supportedAntibanding = params.getSupportedAntibanding();
                boolean useAntibandingSetting = isUseAntibandingFromSetting();
                // Antibanding is set only when the preference is not ANTIBANDING_NOT_USED and the
                // camera lists that value as supported.
                if (supportedAntibanding != null && useAntibandingSetting && supportedAntibanding.contains(getPreferenceHolder().getAntibandingParam())){
                    params.setAntibanding(getPreferenceHolder().getAntibandingParam());
                }

                VideoSize cameraImageSize = previewParameters.cameraImageSize;

                // The size picked by selectCameraPreviewParameters is applied, and the format is
                // the one it stored, which is always NV21.
                params.setPreviewSize(cameraImageSize.width,
                        cameraImageSize.height);
                params.setPreviewFormat(previewParameters.cameraImageFormat);

                // Records whether torch mode is listed, which isSupportVideoFlash reports.
                if (null != supportedFlashMode
                        && supportedFlashMode
                        .contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    mIsSupportVideoFlashMode.set(true);
                } else
                    mIsSupportVideoFlashMode.set(false);

                // The stored flashlight mode is applied only if the camera lists it; otherwise the
                // camera's current flash mode stays.
                String flashlightMode = (String) mCameraFlashlightMode.get();
                if (null != flashlightMode && null != supportedFlashMode
                        && supportedFlashMode.contains(flashlightMode)) {
                    params.setFlashMode(flashlightMode);
                }

                mCameraCommand.setParameters((Camera) mCamera.get(), params);

                // Detaching the callback first keeps frames away from the handler while it is
                // reset and gets new buffers for this camera.
                mCameraCommand.setPreviewCallbackWithBuffer(
                        (Camera) mCamera.get(), null);

                getCameraDataHandler().execute();
                getCameraDataHandler().initCameraBuffer((Camera) mCamera.get());
                setDisplayOrientation(cameraInfo);
                Camera1APIPreviewHolder backgroundSurface = (Camera1APIPreviewHolder) surfaceHolder
                        .get();

                mCameraCommand.setPreviewCallbackWithBuffer(
                        (Camera) mCamera.get(), getCameraDataHandler());
                mCameraCommand.setErrorCallback((Camera) mCamera.get(),
                        getCameraDataHandler());
                if (null != backgroundSurface) {
                    boolean isBackgroundSurfaceUsable = backgroundSurface
                            .isUsable(((CameraPreviewParameters) mCameraPreviewParameters.get()).cameraImageSize);
                    if (isBackgroundSurfaceUsable) {
                        // Success also needs the applied orientation to still match the display
                        // rotation, so a rotation during startup gives false.
                        result = mCameraCommand
                                .setPreviewTextureAndStart(
                                        (Camera) mCamera.get(),
                                        backgroundSurface)
                                && mDisplayOrientation.get() == getPreviewRotation(cameraInfo);
                    } else {
                        // When the surface can't be used at this size, its aspect ratio is updated
                        // and preview is not started, so result stays false.
                        backgroundSurface.updateAspectRatio();
                    }
                }

                mWaitForCameraStart.set(!result);
                mCameraPreviewRun.set(result);
            } else {
                // The parameter set that failed validation is logged as text into the error list.
                String message = "invalid parameters = "
                        + previewParameters;
                CameraError cameraError = new CameraError("startCamera");
                cameraError.setErrorText(message);
                saveError(cameraError);
            }

            return result;
        } catch (Exception e) {
            // Any exception marks the preview as not running and waiting for a start, and returns
            // false.
            CameraError cameraError = new CameraError("startCamera");
            cameraError.setExceptionStackTrace(CameraError.getExceptionStackTrace(e));
            saveError(cameraError);
            mWaitForCameraStart.set(true);
            mCameraPreviewRun.set(false);
            return false;
        }
    }

    /**
     * The buffer is sized by whatever preview parameters are current when the frame is allocated.
     */
    void allocateBuff(Frame frame) {

        frame.cameraData = ((CameraPreviewParameters) mCameraPreviewParameters.get()).allocateCameraFrameBuffer();

    }

    private void setDisplayOrientation(Camera.CameraInfo cameraInfo) {
        int degrees = getPreviewRotation(cameraInfo);

        mCameraCommand.setDisplayOrientation((Camera) mCamera.get(), degrees);

        mDisplayOrientation.set(degrees);
    }

    /**
     * Turns display rotation into camera degrees. Front cameras mirror the angle: orientation 270
     * with a 90 rotation gives (360 - (360 % 360)) % 360 = 0. Back cameras use (orientation -
     * degrees + 360) % 360: orientation 90 with rotation 90 gives 0. An unknown rotation counts as
     * 0.
     */
    private int getPreviewRotation(Camera.CameraInfo cameraInfo) {
        int degrees = 0;

        WindowManager windowManager = (WindowManager) App.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
        	break;
        case Surface.ROTATION_180:
            degrees = 180;
        	break;
        case Surface.ROTATION_270:
            degrees = 270;
        	break;
        }

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - ((cameraInfo.orientation + degrees) % 360)) % 360;
        } else {
            return (cameraInfo.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Reads info for mCameraId and, as a side effect, updates mIsFrontCameraRunning from its
     * facing.
     */
    private Camera.CameraInfo getCameraInfo() {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraId = mCameraId.get();
        Camera.getCameraInfo(cameraId, cameraInfo);
        mIsFrontCameraRunning.set(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

        return cameraInfo;
    }

    /**
     * Null parameters give INVALID. Otherwise sizes below 640x480 are dropped, and the index comes
     * from newCaptureMode or, when it is negative, from the native layer after every kept size is
     * pushed with NV21 and the camera's max fps. Example: 320x240, 640x480, 1280x720 keeps two
     * sizes, so index 1 means 1280x720.
     */
    private CameraPreviewParameters selectCameraPreviewParameters(
            Camera.Parameters parameters, boolean isFrontCamera) {

        CameraPreviewParameters result;

        if (null == parameters) {
            result = CameraPreviewParameters.INVALID;
        } else {
            CameraParametersHelper parametersHelper = (CameraParametersHelper) cameraParamHelper
                    .get();

            List<VideoSize> modifiableVideoSizeList = new ArrayList<VideoSize>();

            List<VideoSize> videoSizes = parametersHelper
                    .getVideoSizeList(parameters);
            for (VideoSize videoSize : videoSizes) {
                if (videoSize.width >= MIN_PREVIEW_WIDTH
                        && videoSize.height >= MIN_PREVIEW_HEIGTH) {
                    modifiableVideoSizeList.add(videoSize);
                }
            }

            int videoIndex = this.newCaptureMode;
            if (videoIndex < 0) {
                JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
                jni.BeginCameraEnumerate(false);
                for (int i = 0; i < modifiableVideoSizeList.size(); i++) {
                    jni.PushCameraResolution(
                            ImageFormat.NV21,
                            modifiableVideoSizeList.get(i).width, modifiableVideoSizeList.get(i).height,
                            getMaxFps(parameters));
                }
                jni.EndCameraEnumerate();

                videoIndex = jni.GetCameraPreviewSizeIndex();
            }

            // A negative index gives INVALID and leaves the stored parameters unchanged; an index
            // past the list end throws, and runPreview catches it.
            if (videoIndex < 0) {
                result = CameraPreviewParameters.INVALID;
            } else {

                VideoSize videoSize = modifiableVideoSizeList.get(videoIndex);
                result = new CameraPreviewParameters(videoSize,
                        ImageFormat.NV21,isFrontCamera);

                mCameraPreviewParameters.set(result);
            }
        }

        return result;
    }
    
    /**
     * Returns the largest upper bound among the supported ranges, or 0 when the list is empty.
     */
    private int getMaxFps(Camera.Parameters parameters){
    	int maxFps = 0;
    	List<int[]> lstFps = parameters.getSupportedPreviewFpsRange();

        for (int k = 0; k < lstFps.size(); k++) {
            int[] fps = lstFps.get(k);

            if (fps[1] > maxFps || fps[1]==maxFps) {
            	maxFps = fps[1];
            } 
        }
        
        return maxFps;
    }
    
    /**
     * Starts only when stopping reported no error; otherwise false is returned and the camera
     * stays closed.
     */
    private boolean prepareCamera() {

        boolean result = stopCamera();

        if (result) {
            result = startCamera();
        }

        return result;
    }

    /**
     * compareAndSet lets only one caller release a given camera. The error callback is removed
     * before preview stops, and the flags and handler queue are reset even when no camera was
     * open. The result is false only if the release sequence threw.
     */
    private boolean stopCamera() {

        CameraError cameraError = null;
        Camera singleCamera = (Camera) mCamera.get();
        if (null != singleCamera) {
            if (mCamera.compareAndSet(singleCamera, null)) {
                try {
                	mCameraCommand.setErrorCallback(singleCamera, null);
                	mCameraCommand.stopPreview(singleCamera);
                    mCameraCommand.setPreviewCallbackWithBuffer(singleCamera,
                            null);
                    mCameraCommand.release(singleCamera);
                } catch (Exception e) {
                    cameraError = new CameraError("stopCapture");
                    cameraError
                            .setExceptionStackTrace(CameraError.getExceptionStackTrace(e));
                }
            }
        }

        mCameraPreviewRun.set(false);
        cameraDataHandler.clearQueue();

        saveError(cameraError);

        isAlreadyStarted.set(false);

        return cameraError == null ;
    }

    /**
     * Stores an error only while an errors check is active; null errors, such as a clean stop's,
     * are ignored.
     */
    private void saveError(CameraError cameraError) {
        if (null != checkErrors && checkErrors.get() && null !=
                cameraErrorsList.get() && null !=
                cameraError) {
            ((ArrayList<CameraError>)cameraErrorsList.get()).add(cameraError);
        }
    }

    public void setCameraCollorEffect(String effect) {

        mCameraColorEffect.set(effect);
    }

    /**
     * The mode is stored right away. While the conference is idle no restart happens and the mode
     * is applied at the next start. Otherwise a restart is posted when turning on from null or
     * when the mode changes, so null to off does nothing while torch to off restarts.
     */
    @Override
    public boolean commandSetFlashlightMode(boolean flashOn) {

        String mode = (flashOn) ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF;

        String previousMode = (String) mCameraFlashlightMode.getAndSet(mode);

    	if(App.getManagers().getAppLogic().getConferenceManager().isIdle())
    	{
    		return true;
    	}

        if ((flashOn && null == previousMode)
                || (null != previousMode && false == previousMode.equals(mode))) {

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

    public void setCameraPreviewSize(VideoSize videoSize) {
        mCameraPreviewSize.set(videoSize);
    }

    @Override
    public boolean isFrontCameraRun() {
        return mIsFrontCameraRunning.get();
    }

    @Override
    public boolean isExternalCameraUsed() {
        return false;
    }

    /**
     * The orientation update runs on the camera thread after earlier commands and returns at once
     * with true.
     */
    @Override
    public boolean commandUpdateDisplayOrientation() {

        post(new Callable<Void>() {

            @Override
            public Void call() {

                setCameraUpdateDisplayOrientation();
                return null;
            }
        });

        return true;
    }

    /**
     * Only changes the id; the open camera is not restarted here.
     */
    @Override
    public boolean commandChangeDefaultCamera() {
        mCameraId.set(getDefaultCameraId());

        return true;
    }

    @Override
    public int getCameraId() {
        return mCameraId.get();
    }

    /**
     * Pending commands are dropped before the stop is queued, so a start queued earlier will not
     * reopen the camera after it.
     */
    @Override
    public boolean commandStopCamera() {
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
     * A non-null callback turns error collection on, and null turns it off.
     */
    @Override
    public void setCameraErrorsCheckCallback(OnCameraErrorsCheckFinished finished) {
        cameraErrorsCheckFinishedCallback.set(finished);
        checkErrors.set(finished != null);
    }

    private Future post(Callable commandCallable) {
        return mCameraExecutor.submit(commandCallable);
    }

    private Future clearQueueAndPost(Callable commandCallable) {

        clearTasks();

        return post(commandCallable);
    }

    /**
     * Counts only a task that is running; commands still waiting in the queue don't make this
     * false.
     */
    @Override
    public boolean isIdle() {
        return (0 == mCameraExecutor.getActiveCount());
    }

    private void clearTasks() {
        BlockingQueue tasks = mCameraExecutor.getQueue();
        tasks.clear();
    }

    /**
     * Restarts with the current mCameraId, which updateCameraId advances, then sends capture
     * states on the camera thread.
     */
    @Override
    public boolean commandSwitchCamera() {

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

    /**
     * Wraps to the next id: id 1 of two cameras gives 0, id -1 gives 0, and no cameras gives -1.
     */
    private int getNextCameraId(int cameraId) {
        int result = -1;

        int camerasCount = mCameraCommand.getCamerasCount();

        if (camerasCount > 0) {

            result = (cameraId + 1) % camerasCount;
        }

        return result;
    }

    /**
     * Stores the surface and marks it acquired, then prepares synchronously on the caller's thread
     * instead of through the executor.
     */
    @Override
    public boolean commandPrepareCamera(Camera1APIPreviewHolder surface) {

        mIsSurfaceAcquired.set(true);
        surfaceHolder.set(surface);

        return commandPrepareCamera();
    }

    /**
     * The outcome of prepareCamera is not passed on; true is returned in every case.
     */
    @Override
    public boolean commandPrepareCamera() {

        prepareCamera();

        return true;
    }

    @Override
    public void updateCameraId() {
        int cameraId = mCameraId.get();
        int nextCameraId = getNextCameraId(cameraId);
        mCameraId.set(nextCameraId);
    }
    private SendStatesToJniHelper paramsSender = new SendStatesToJniHelper();

    /**
     * -1 makes selectCameraPreviewParameters ask the native layer for an index; a non-negative
     * value is used directly as the index into the filtered size list.
     */
    private int newCaptureMode = -1;

    /**
     * Runs on the caller's thread. It stops before storing the index so the following start
     * selects the new size, and it posts EventCaptureModeChanged only in Android TV mode.
     */
    @Override
    public void changeVideoCaptureMode(int videoIndex) {

        stopCamera();
        newCaptureMode = videoIndex;
        if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())){
            EventBus.getDefault().post(new EventCaptureModeChanged());
        }
        startCamera();

    }

    @Override
    public boolean isNeedCameraDataRotation() {

        return App.getManagers().getData()
                .getPreferenceHolder().isUseCameraSetDisplayOrientation();
    }

    /**
     * Returns size choice to the native layer, forgets the surface so foreground return won't
     * restart, and unregisters the handler's callbacks.
     */
    @Override
    public void clearCameraSettings(){
        newCaptureMode = -1;
        mIsSurfaceAcquired.set(false);
        getCameraDataHandler().unregisterCallbacks();    }

    @Override
    public void prepareTextureView(TextureView view) {
        mIsSurfaceAcquired.set(true);
    }

    /**
     * With no open camera there is nothing to stop; otherwise the camera is closed so it can be
     * reopened on return.
     */
    @Override
    public void onRunInBackground() {
        if (null == mCamera.get())
            return;
        stopCamera();
    }

    @Override
    public void onBackForeground() {
        if (mIsSurfaceAcquired.get()) {
            startCamera();
        }
    }
    
    /**
     * Maps each supported antibanding name to its position in the resource array. A name not found
     * keeps 0, so resource [a, b, c] with supported [c, x] gives [2, 0]. A null list leaves the
     * previous array.
     */
    private void convertAntibandingListToArray(List<String> antibandingParams){
    	if (antibandingParams != null){
    		availableAntibanding = new int[antibandingParams.size()];    		
    		List<String> list = Arrays.asList(antibandingStringValues);
    		for (int i=0; i<antibandingParams.size(); i++){
    			String str = antibandingParams.get(i);
    			int index = list.indexOf(str);
    			if (index != -1){
    				availableAntibanding[i] = index;
    			}
    		}
    	}
    }
    
    private IPreferenceHolder getPreferenceHolder(){
    	return App.getManagers().getData().getPreferenceHolder();
    }
    
    /**
     * Antibanding counts as in use whenever the stored preference differs from
     * ANTIBANDING_NOT_USED.
     */
    private boolean isUseAntibandingFromSetting(){
    	return !ANTIBANDING_NOT_USED.equals(getPreferenceHolder().getAntibandingParam());	
    }

    private int[] availableAntibanding = null;
    String[] antibandingStringValues = App.getAppContext().getResources()
            .getStringArray(R.array.anti_banding_params);

    /**
     * Each call reopens the camera to read its supported antibanding, so the result reflects the
     * current camera id.
     */
    @Override
    public int[] getCameraAntibandingParams(){
    	initAvailableCameraParams();
    	return availableAntibanding;
    }
    
    /**
     * Opens and releases the current camera to read its parameters; if that fails the array
     * becomes null.
     */
    @Override
    public void initAvailableCameraParams() {
    	Camera.Parameters params = startStopCameraForParams(getCameraId());    	
        if (params != null)
        	convertAntibandingListToArray(params.getSupportedAntibanding());
        else
        	availableAntibanding = null;
    }
    
    /**
     * True only when the stored mode is torch; null or off give false.
     */
    @Override
    public boolean isFlashlightModeEnabled(){
    	if (mCameraFlashlightMode.get() != null)
    		return ((String) mCameraFlashlightMode.get()).equals(Camera.Parameters.FLASH_MODE_TORCH) ? true : false;
    	else
    		return false;
    }

    @Override
    public void onBuiltInCameraTurnAngleHasBeenChangedByUser() {

        isBuiltInCameraTurnAngleHasBeenSpecifiedByUser();
    }

    @Override
    public void onExternalCameraTurnAngleHasBeenChangedByUser() {

    }

    @Override
    public int getNumberOfCameras() {
        return mCameraCommand.getCamerasCount();
    }

    /**
     * Opens each camera in turn to describe it; zero cameras give null, and cameras that can't be
     * read add no text.
     */
    @Override
    public String getStringCamerasInfo(){
        StringBuilder str = new StringBuilder();
        int numberOfCams = getNumberOfCameras();
        if (numberOfCams > 0) {
            for (int numOfCam = 0; numOfCam < numberOfCams; numOfCam++) {
                String cam = getInfo(numOfCam);
                if (cam != null) {
                    str.append(cam);
                    if (numOfCam < numberOfCams - 1)
                        str.append(", ");
                }
            }
        }else {
            return null;
        }
        return str.toString();
    }
    /**
     * Builds "camN: WxH frontal|back, hw level: legacy" with a 1-based N. The size starts at the
     * first listed one and is replaced by any later size larger in either dimension, so 1920x1080
     * followed by 1440x1440 ends at 1440x1440. Any exception gives null.
     */
    private String getInfo(int numOfCam){
        StringBuilder str = new StringBuilder();
        str.append("cam");
        str.append(numOfCam + 1);
        str.append(": ");
        try {
            Camera.Parameters params = startStopCameraForParams(numOfCam);

            if (null == params) {
                return null;
    	    }

            List<VideoSize> videoSizes = ((CameraParametersHelper) cameraParamHelper
                        .get()).getVideoSizeList(params);

            if (videoSizes == null)
                return null;

            int maxWidth = 0;
            int maxHeigth = 0;
            for (VideoSize vs : videoSizes) {
                if (maxWidth == 0 && maxHeigth == 0) {
                    maxWidth = vs.width;
                    maxHeigth = vs.height;
                }else {
                    if (vs.width > maxWidth || vs.height > maxHeigth){
                        maxWidth = vs.width;
                        maxHeigth = vs.height;
                    }
                }
            }
            str.append(String.valueOf(maxWidth));
            str.append("x");
            str.append(String.valueOf(maxHeigth));

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(numOfCam, cameraInfo);
            boolean isFrontCamera = cameraInfo.facing
                    == Camera.CameraInfo.CAMERA_FACING_FRONT;
            str.append(" ");
            str.append(isFrontCamera ? "frontal" : "back");
            str.append(", ");
            str.append("hw level: ");
            str.append("legacy");
    	} catch (Exception e) {
    		return null;
    	}
        return str.toString();
    }
}
