/*
 * Declares the camera contract implemented by CameraAPI1Manager and CameraAPI2Manager and driven
 * by VideoManager: queries about the running camera, command methods that return a boolean, and
 * capture-mode changes.
 */
package com.vc.interfaces;

import android.view.TextureView;

import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.interfaces.observer.OnCameraErrorsCheckFinished;

public interface ICameraManager {

	void prepareTextureView(TextureView textureView);
	void initAvailableCameraParams();
	int[] getCameraAntibandingParams();
	String getStringCamerasInfo();
	void setWaitForCameraStart(boolean val);
	boolean isWaitForCameraStart();
	void onBackForeground();
    void onRunInBackground();
	boolean isIdle();
	int getCameraId();
	void updateCameraId();
    int getNumberOfCameras();
	void onExternalCameraTurnAngleHasBeenChangedByUser();
	void onBuiltInCameraTurnAngleHasBeenChangedByUser();
	boolean isNeedCameraDataRotation();
	boolean isFlashlightModeEnabled();
    boolean isExternalCameraUsed();
	boolean isFrontCameraRun();
	boolean isSupportVideoFlash();

	Object getCameraPreviewParameters();
    boolean commandChangeDefaultCamera();
    boolean commandPrepareCamera(Camera1APIPreviewHolder cameraPreviewHolder);
    boolean commandPrepareCamera();
	boolean commandSwitchCamera();
	/**
	 * VideoManager issues this before clearCameraSettings when releasing, and on its own when
	 * screen sharing starts.
	 */
	boolean commandStopCamera();
	boolean commandSetFlashlightMode(boolean onOff);
	boolean commandUpdateDisplayOrientation();

	/**
	 * VideoManager passes -1 here when screen sharing ends on Camera1.
	 */
	void changeVideoCaptureMode(int videoIndex);
	void clearCameraSettings();

	/**
	 * While it is set, the errors of each camera start are handed to it; null ends that.
	 */
	void setCameraErrorsCheckCallback(OnCameraErrorsCheckFinished finished);

	/**
	 * VideoManager.getCameraApiVersion maps the active implementation to 1 or 2, or -1 for
	 * neither, and switchCameraManager switches only for these two values.
	 */
	int CAMERA1_API_VERSION = 1;
	int CAMERA2_API_VERSION = 2;

	public static String ANTIBANDING_NOT_USED = "0";
	public static String ANTIBANDING_AUTO = "3";

}
