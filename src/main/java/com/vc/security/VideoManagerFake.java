/*
 * Placeholder video manager that ManagersStorage installs while the real one is not running.
 * Queries answer as if no camera were present or active: false for the capability and state
 * checks, 0 for camera id and API version, and INVALID preview parameters. The one exception is
 * isUseCameraSetDisplayOrientation, which returns true. Every setter, capture call and lifecycle
 * method has an empty body.
 */
package com.vc.security;

import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.CameraPreviewParameters;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IVideoManager;

public class VideoManagerFake implements IVideoManager {

    /**
     * Created once with this object, and the same instance is returned on every getCameraManager
     * call, so callers never receive null.
     */
    private final CameraManagerFake mCameraManagerFake = new CameraManagerFake();

    @Override
    public CameraPreviewParameters getCameraPreviewParameters() {
        return CameraPreviewParameters.INVALID;
    }

    @Override
    public boolean switchCameraManager(final int targetCameraApiVersion) {
        // Always fails, whatever version is requested, and leaves the returned camera manager
        // unchanged.
        return false;
    }

    /**
     * Returns the placeholder camera manager, which touches no camera.
     */
    @Override
    public ICameraManager getCameraManager() {
        return mCameraManagerFake;
    }

    @Override
    public boolean isNonLegacy() {
        return false;
    }

    @Override
    public boolean isWaitForCameraStart() {
        return false;
    }

    @Override
    public void setWaitForCameraStart(final boolean enable) {

    }

    @Override
    public boolean isSupportVideoFlash() {
        return false;
    }

    @Override
    public int getCurrentCameraId() {
        // Camera id and API version are both reported as 0, whatever argument is passed.
        return 0;
    }

    @Override
    public boolean isUseCameraSetDisplayOrientation() {
        // The only boolean query here that answers true.
        return true;
    }

    @Override
    public boolean isExternalCameraUsed() {
        return false;
    }

    @Override
    public int getCameraApiVersion(boolean updateCameraApi) {
        return 0;
    }

    @Override
    public void updateCameraStateInfo() {

    }

    @Override
    public boolean isCameraEnabled() {
        return false;
    }

    @Override
    public void setCameraState(final boolean enableCamera, final boolean notifyPeers) {

    }

    @Override
    public void setFaceProximity(boolean isProximityEnabled) {

    }

    @Override
    public boolean isProximityNear() {
        return false;
    }

    @Override
    public void hardwareCameraCaptureAcquire(Camera1APIPreviewHolder holder) {

    }

    @Override
    public void hardwareCameraCaptureRelease() {

    }

    @Override
    public boolean isFrontCameraRunned() {
        return false;
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void changeVideoCaptureMode(final int modeToSet) {

    }

    @Override
    public void resetPreviousVideoCaptureMode() {

    }

    @Override
    public boolean applyScreenSharing(boolean applyState) {
        return false;
    }

    @Override
    public boolean whetherTheScreenSharingWasApplied() {
        return false;
    }

    @Override
    public void releaseCameraErrorsSender() {

    }

    @Override
    public void releaseCameraDataHandling() {

    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }
}
