/*
 * Chooses between the CameraAPI1Manager and CameraAPI2Manager singletons and forwards camera
 * commands to the chosen one. The choice is held in a static field shared by all instances, which
 * construction, getCameraApiVersion(true) and switchCameraManager can each replace. A device
 * preset override fixes the choice; otherwise isNonLegacy decides. Screen sharing and proximity
 * are kept in atomic flags, and the camera on or off state lives in the process-wide
 * CameraStateHolder. A real change to that state is posted on the default EventBus and, when
 * asked, sent on through SendStatesToJniHelper.
 */
package com.vc.hwlib.video;

import com.vc.app.App;
import com.vc.data.enums.DevicePropertyType;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DevicePreset;
import com.vc.intent.EventCameraStateChanged;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.listeners.CameraErrorsSender;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoManager implements IVideoManager {

    public final static String TAG  = VideoManager.class.getSimpleName();
    private static final boolean PRINT_LOG = false;
    /**
     * True only when setFaceProximity last asked for proximity while the front camera was running.
     */
    private final AtomicBoolean mIsProximityEnabled = new AtomicBoolean();
    /**
     * Static, so a reselection in any instance changes the manager for all of them. Most
     * forwarding methods dereference it without a null check, but getCameraManager reselects when
     * it is null.
     */
    private static ICameraManager mCameraManager;
    /**
     * Screen-sharing state, starting false, changed only by the compareAndSet in
     * applyScreenSharing, so asking for the state already held does nothing.
     */
    private AtomicBoolean mScreenSharingWasApplied = new AtomicBoolean();
    private final SendStatesToJniHelper hwParamsSender = new SendStatesToJniHelper();
    private final CameraErrorsSender mCameraErrorsSender = new CameraErrorsSender();

    public VideoManager() {
        selectAppropriateCameraApi();
    }

    @Override
    public boolean switchCameraManager(int targetCameraApiVersion) {
        DevicePreset device = App.getDevPreset();

        // A preset override pins the API, so no switch is made and false is returned.
        if (device.isVariableDefined(DevicePropertyType.CAMERA_API_OVERRIDE))
            return false;

        // Passing false compares against the manager as it stands. Example: with Camera2 current,
        // target 1 gives the Camera1 manager and true, target 2 gives false, and any other target
        // gives false with the manager unchanged.
        boolean alreadySetup = targetCameraApiVersion == getCameraApiVersion(false);
        if (!alreadySetup) {
            if (targetCameraApiVersion == ICameraManager.CAMERA1_API_VERSION) {
                mCameraManager = CameraAPI1Manager.getInstance();

            } else if (targetCameraApiVersion == ICameraManager.CAMERA2_API_VERSION) {
                mCameraManager = CameraAPI2Manager.getInstance();
            }
            else return false;

            return true;
        }
        return false;
    }

    private void selectAppropriateCameraApi() {

        new PreferencesManager(App.getAppContext());

        DevicePreset device = App.getDevPreset();

        // With an override, a value of 1 picks Camera1 and any other value picks Camera2.
        if (device.isVariableDefined(DevicePropertyType.CAMERA_API_OVERRIDE)) {
            // override appropriate camera api with configuration value
            if (device.getInteger(DevicePropertyType.CAMERA_API_OVERRIDE) == ICameraManager.CAMERA1_API_VERSION)
                mCameraManager = CameraAPI1Manager.getInstance();
            else mCameraManager = CameraAPI2Manager.getInstance();
        }
        else {
            boolean isLegacy = !isNonLegacy();
            if (isLegacy)
                mCameraManager = CameraAPI1Manager.getInstance();
            else mCameraManager = CameraAPI2Manager.getInstance();
        }
    }

    /**
     * Checks devices which use camera2 API despite legacy interface level.
     * @return is device non-legacy
     */
    @Override
    public boolean isNonLegacy() {
        boolean isNonLegacyDevice;

        DeviceList devices = DeviceList.getInstance();
        // A device in the external-camera list counts as non-legacy before anything else is
        // checked. Otherwise the three listed models count as legacy, and any other device is
        // non-legacy only when CameraAPI2Manager reports no legacy hardware level.
        if (devices.isInTheExternalCameraDevicesList())
            isNonLegacyDevice = true;
        else {
            boolean exceptionModels = devices.isSony_E5823()
                    || devices.isHuaweiBLN_L21()
                    || devices.isSony_H8324();
            isNonLegacyDevice = !exceptionModels && !CameraAPI2Manager.isCameraHasLegacyHardwareLevel();
        }
        return isNonLegacyDevice;
    }

    @Override
    public int getCameraApiVersion(boolean updateCameraApi) {

        if (updateCameraApi)
            selectAppropriateCameraApi();

        int api = -1;
        if (mCameraManager instanceof CameraAPI1Manager)
            api = ICameraManager.CAMERA1_API_VERSION;
        else if (mCameraManager instanceof CameraAPI2Manager)
            api = ICameraManager.CAMERA2_API_VERSION;

        return api;
    }

    @Override public boolean isSupportVideoFlash() {
        return mCameraManager.isSupportVideoFlash();
    }

    /**
     * The id is updated on the current manager, which then switches to it; a manager chosen
     * through switchCameraManager stays.
     */
    @Override
    public void switchCamera() {
        mCameraManager.updateCameraId();

        mCameraManager.commandSwitchCamera();
    }

    @Override
    public void changeVideoCaptureMode(int videoIndex) {
        mCameraManager.changeVideoCaptureMode(videoIndex);
    }

    @Override
    public void resetPreviousVideoCaptureMode() {
        mCameraManager.clearCameraSettings();
    }

    @Override public boolean applyScreenSharing(boolean applySharing) {

        // compareAndSet succeeds only when the held state is the opposite of the request. Example:
        // with false held, applyScreenSharing(true) stops the camera, stores true and returns
        // false; calling it again fails the compare and returns true.
        if (mScreenSharingWasApplied.compareAndSet(/*expect*/!applySharing, /*update*/applySharing))  {

            if (applySharing)
                getCameraManager().commandStopCamera();
            else if (getCameraApiVersion(false) == ICameraManager.CAMERA2_API_VERSION) {
                resetPreviousVideoCaptureMode();
                mCameraManager.onBackForeground();
            } else mCameraManager.changeVideoCaptureMode(-1);

            // Flipping makes a successful call return the prior state; a failed compare already
            // returns it, since the argument equals the held state.
            applySharing = !applySharing;
        }
        return applySharing;
    }

    @Override public boolean whetherTheScreenSharingWasApplied() {
        return mScreenSharingWasApplied.get();
    }

    @Override
    public void configureManager() {
    }

    @Override
    public void releaseCameraErrorsSender() {
        getCameraManager().setCameraErrorsCheckCallback(null);
    }

    /**
     * The camera stops, and the surface and capture mode of the call are forgotten.
     */
    @Override
    public void releaseCameraDataHandling() {
        getCameraManager().commandStopCamera();
        mCameraManager.clearCameraSettings();
    }

    @Override
    public void hardwareCameraCaptureRelease() {
        // Goes through the video manager registered in App, which is not necessarily this
        // instance.
        App
            .getManagers()
            .getHardware()
            .getVideo()
            .releaseCameraDataHandling();
    }

    @Override
    public void hardwareCameraCaptureAcquire(Camera1APIPreviewHolder cameraPreviewHolder) {
        // While the conference manager reports idle, no error callback is attached and the camera
        // is not prepared.
        if (!App.getManagers().getAppLogic().getConferenceManager().isIdle()) {
            mCameraManager.setCameraErrorsCheckCallback(mCameraErrorsSender);
            mCameraManager.commandPrepareCamera(cameraPreviewHolder);
        }
    }

    @Override public CameraPreviewParameters getCameraPreviewParameters() {
        return (CameraPreviewParameters) mCameraManager.getCameraPreviewParameters();
    }

    @Override
    public ICameraManager getCameraManager() {
        if (mCameraManager == null)
            selectAppropriateCameraApi();
        return mCameraManager;
    }

    @Override
    public boolean isExternalCameraUsed() {
        return getCameraManager().isExternalCameraUsed();
    }

    @Override
    public boolean isCameraEnabled() {
        return CameraStateHolder.getInstance().isCameraEnabled();
    }

    @Override public void setCameraState(boolean enableCamera, boolean notifyPeers) {
        // The holder returns the state held before the update, so the event and the peer update go
        // out only on a real change. Example: when enabled, setCameraState(false, true) posts the
        // event and sends the states, and a repeat of that call does neither.
        boolean  wasEnabled = CameraStateHolder.getInstance().setCameraState(enableCamera);
        if (wasEnabled != enableCamera) {
            notifyCameraStateChanged();
            if (notifyPeers)
                updateCameraStateInfo();
        }
    }

    private void notifyCameraStateChanged() {
        EventBus.getDefault().post(new EventCameraStateChanged());
    }

    @Override
    public void updateCameraStateInfo() {
        // Sends the capturer states asynchronously; both setCameraState (with notifyPeers) and
        // setFaceProximity trigger it.
        hwParamsSender.sendVideoCapturerStatesAsync();
    }

    @Override
    public int getCurrentCameraId() {
        return mCameraManager.getCameraId();
    }

    @Override
    public boolean isUseCameraSetDisplayOrientation() {
        return mCameraManager.isNeedCameraDataRotation();
    }

    @Override
    public void setFaceProximity(boolean isProximityEnabled) {
        // The front camera is read at this call, so a later camera switch leaves the flag as it is
        // until this runs again.
        boolean isCameraFront = mCameraManager.isFrontCameraRun();

        mIsProximityEnabled.set(isCameraFront && isProximityEnabled);
        updateCameraStateInfo();
    }

    @Override
    public boolean isWaitForCameraStart() {
        return mCameraManager.isWaitForCameraStart();
    }

    @Override
    public void setWaitForCameraStart(boolean val) {
        // A local copy keeps the null check and the call on the same reference, since the static
        // field can be reassigned.
        ICameraManager camMgr = mCameraManager;
        if (camMgr != null)
            camMgr.setWaitForCameraStart(val);
    }

    @Override
    public boolean isFrontCameraRunned() {
        return mCameraManager.isFrontCameraRun();
    }

    @Override
    public boolean isProximityNear() {
        return mIsProximityEnabled.get();
    }

    @Override
    public void startManager() {
    }

    @Override
    public void stopManager() {

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Process-wide camera on or off flag, created on the first getInstance through the nested
     * holder class and starting as enabled.
     */
    public static class CameraStateHolder {
        private boolean isEnabled = true;

        private CameraStateHolder() {
        }

        private static class SingletonHolder {
            private static CameraStateHolder INSTANCE = new CameraStateHolder();
        }

        public static CameraStateHolder getInstance() {
            return SingletonHolder.INSTANCE;
        }

        boolean isCameraEnabled() {
            return isEnabled;
        }

        public boolean setCameraState(boolean enableCamera) {
            boolean  wasEnabled = isEnabled;
            isEnabled = enableCamera;
            return wasEnabled;
        }

    }
}
