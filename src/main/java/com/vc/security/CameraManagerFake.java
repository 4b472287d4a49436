/*
 * Holds no fields, so each call answers the same whatever was called before, in any order and any
 * number of times; queries return fixed values and void methods return at once.
 */
package com.vc.security;

import android.view.TextureView;

import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.CameraPreviewParameters;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.observer.OnCameraErrorsCheckFinished;

/**
 * Camera manager of VideoManagerFake. It opens no camera: commands fail and queries report an
 * idle device without cameras.
 */
public class CameraManagerFake implements ICameraManager {
    @Override
    public void prepareTextureView(TextureView textureView) {

    }

    @Override
    public void initAvailableCameraParams() {

    }

    @Override
    public int[] getCameraAntibandingParams() {
        // An empty array rather than null, so loops over it run no times; reading index 0 would
        // throw.
        return new int[0];
    }

    @Override
    public String getStringCamerasInfo() {
        return "";
    }

    /**
     * The flag is not kept: after setWaitForCameraStart(true), isWaitForCameraStart still returns
     * false.
     */
    @Override
    public void setWaitForCameraStart(boolean val) {

    }

    @Override
    public boolean isWaitForCameraStart() {
        return false;
    }

    @Override
    public void onBackForeground() {

    }

    @Override
    public void onRunInBackground() {

    }

    @Override
    public boolean isIdle() {
        // Always true, since no camera is ever opened here to be busy.
        return true;
    }

    /**
     * The same fixed id VideoManagerFake reports.
     */
    @Override
    public int getCameraId() {
        return 0;
    }

    @Override
    public void updateCameraId() {

    }

    @Override
    public int getNumberOfCameras() {
        // Zero, so a loop over camera indices from 0 up to this count runs no times.
        return 0;
    }

    @Override
    public void onExternalCameraTurnAngleHasBeenChangedByUser() {

    }

    @Override
    public void onBuiltInCameraTurnAngleHasBeenChangedByUser() {

    }

    @Override
    public boolean isNeedCameraDataRotation() {
        return false;
    }

    @Override
    public boolean isFlashlightModeEnabled() {
        return false;
    }

    @Override
    public boolean isExternalCameraUsed() {
        return false;
    }

    @Override
    public boolean isFrontCameraRun() {
        return false;
    }

    @Override
    public boolean isSupportVideoFlash() {
        return false;
    }

    @Override
    public Object getCameraPreviewParameters() {
        // The INVALID constant rather than null, so callers get a value they can compare without a
        // null check.
        return CameraPreviewParameters.INVALID;
    }

    /**
     * Every command method returns false for any argument, telling the caller the command was not
     * carried out.
     */
    @Override
    public boolean commandChangeDefaultCamera() {
        return false;
    }

    @Override
    public boolean commandPrepareCamera(Camera1APIPreviewHolder cameraPreviewHolder) {
        return false;
    }

    @Override
    public boolean commandPrepareCamera() {
        return false;
    }

    @Override
    public boolean commandSwitchCamera() {
        return false;
    }

    @Override
    public boolean commandStopCamera() {
        return false;
    }

    @Override
    public boolean commandSetFlashlightMode(boolean onOff) {
        return false;
    }

    @Override
    public boolean commandUpdateDisplayOrientation() {
        return false;
    }

    @Override
    public void changeVideoCaptureMode(int videoIndex) {

    }

    @Override
    public void clearCameraSettings() {

    }

    /**
     * The callback is not stored, so it is never called from here.
     */
    @Override
    public void setCameraErrorsCheckCallback(OnCameraErrorsCheckFinished finished) {

    }
}
