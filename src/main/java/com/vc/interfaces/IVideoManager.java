package com.vc.interfaces;

import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.CameraPreviewParameters;

/**
 * Application-facing view of video capture and camera state.
 */
public interface IVideoManager extends IManagers {


    boolean isWaitForCameraStart();
    void setWaitForCameraStart(boolean val);

    //region CAMERA BLOCK
    boolean isUseCameraSetDisplayOrientation();
    /**
     * Returns true only when the manager actually changed; a configured API override makes it
     * return false.
     */
    boolean switchCameraManager(int newApi);
    boolean isExternalCameraUsed();

    int getCurrentCameraId();

    void hardwareCameraCaptureRelease();
    void hardwareCameraCaptureAcquire(Camera1APIPreviewHolder cameraPreviewHolder);

    /** Updates mode of video capture. */
    void changeVideoCaptureMode(int videoIndex);

    void resetPreviousVideoCaptureMode();

    /** Stops camera when ScreenSharing is applied, <br>
     * OR restores the previous camera capture mode when it is removed.
     *
     * @param applySharing - TRUE when ScreenSharing will be applied.
     * @return previous ScreenSharing state
     */
    boolean applyScreenSharing(boolean applySharing);

    boolean whetherTheScreenSharingWasApplied();

    void releaseCameraDataHandling();
    boolean isFrontCameraRunned();
    boolean isCameraEnabled();
    /**
     * In VideoManager, the second argument decides whether peers are updated, and only when the
     * state changed.
     */
    void setCameraState(boolean enableCamera, boolean notifyPeers);
    void updateCameraStateInfo();
    ICameraManager getCameraManager();
    void switchCamera();
    void releaseCameraErrorsSender();

    boolean isNonLegacy();

    /**
     * Returns 1, 2, or -1 when no manager is set.
     */
    int getCameraApiVersion(boolean updateCameraApi);

    CameraPreviewParameters getCameraPreviewParameters();

    void setFaceProximity(boolean isProximityEnabled);

    /** Indicates that Proximity sensor is Enable and Camera is Front */
    boolean isProximityNear();

    boolean isSupportVideoFlash();
}
