/*
 * Receives Camera1 preview frames and feeds them to CameraFrameHandler by rotating buffers: each
 * frame arrives in the slot buffer the camera was last given, that slot is reported, and the next
 * free slot's buffer goes to the camera. Invalid-parameter events and media server death both mark
 * the shared preview parameters INVALID and ask the camera manager to prepare the camera again.
 * execute sets up the handler with four slots, and initCameraBuffer gives the camera its first
 * buffer.
 */
package com.vc.hwlib.video;

import android.hardware.Camera;

import com.vc.app.App;
import com.vc.intent.EventHandleInvalidParams;
import com.vc.interfaces.ICameraManager;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class CameraPreviewCallback implements Camera.PreviewCallback, Camera.ErrorCallback {

    private static final int CAMERA1_IMAGE_COUNT = 4;
    private static final String TAG = CameraPreviewCallback.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    private CameraFrameHandler cameraFrameHandler = CameraFrameHandler.getInstance();
    private onWriteFrameListener onWriteFrameListener;

    private final AtomicReference mCameraPreviewParameters;
    private final AtomicInteger mDisplayOrientation;
    /**
     * The slot whose buffer the camera is filling now; it stays -1 until initCameraBuffer
     * succeeds.
     */
    private int currentFrameIndex = -1;
    // 555 means no angle has been set by the user
    private int customTurnAngle = 555;


    public CameraPreviewCallback(AtomicReference cameraPreviewParameters, AtomicInteger orientation) {
        mCameraPreviewParameters = cameraPreviewParameters;
        mDisplayOrientation = orientation;
        EventBus.getDefault().register(this);
    }

    void initCameraBuffer(Camera camera) {
        // Claims the first slot and hands its buffer to the camera; if no slot is free or the ring
        // is gone, currentFrameIndex stays -1.
        int initFreeCellIndex = cameraFrameHandler.getFreeCellIndex();
        if (initFreeCellIndex != -1) {
            Frame frame = cameraFrameHandler.getFrameByIndex(initFreeCellIndex);
            if (frame != null) {
                camera.addCallbackBuffer(frame.cameraData);
                currentFrameIndex = initFreeCellIndex;
            }
        }
    }

    void execute() {
        // Registered again after unregisterCallbacks, so a rejected frame still re-prepares the
        // camera once it runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        cameraFrameHandler.execute(ICameraManager.CAMERA1_API_VERSION, CAMERA1_IMAGE_COUNT);
    }

    void setOnWriteFrameListener(onWriteFrameListener onWriteFrameListener) {
        this.onWriteFrameListener = onWriteFrameListener;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CameraPreviewParameters previewParams = (CameraPreviewParameters) mCameraPreviewParameters.get();
        // While parameters are missing or invalid, the buffer goes straight back, so the camera
        // keeps capturing but nothing is queued.
        if (previewParams == null || !previewParams.isValid()) {
            camera.addCallbackBuffer(data);
            return;
        }
        int freeCellIndex = cameraFrameHandler.getFreeCellIndex();
        if (freeCellIndex >= 0) {
            int degree = mDisplayOrientation.get();
            // With no user angle, the front camera swaps 90 and 270; for example, orientation 90
            // becomes 270, while 0 and 180 pass through unchanged. A user angle overrides the
            // orientation entirely.
            if (customTurnAngle == 555) {
                if (App.getManagers().getHardware().getVideo().getCameraManager().isFrontCameraRun()) {
                    if (degree == 90) {
                        degree = 270;
                    } else if (degree == 270) {
                        degree = 90;
                    }
                }
            } else {
                degree = customTurnAngle;
            }
            // The data just delivered sits in currentFrameIndex's buffer, so that slot gets its
            // metadata and is reported; the newly claimed slot's buffer then goes to the camera
            // for the next frame.
            if (currentFrameIndex != -1) {
                cameraFrameHandler.writeFrame(currentFrameIndex,
                        previewParams.cameraImageSize.width,
                        previewParams.cameraImageSize.height,
                        previewParams.cameraImageFormat,
                        degree,
                        previewParams.facing);
            }
            onWriteFrameListener.onFrameAvailable(currentFrameIndex);
            camera.addCallbackBuffer(cameraFrameHandler.getFrameByIndex(freeCellIndex).cameraData);
            currentFrameIndex = freeCellIndex;
        } else {
            // With no free slot, the same buffer is reused and this frame is dropped.
            camera.addCallbackBuffer(data);
        }
    }

    public void onEventMainThread(EventHandleInvalidParams event) {
        handleInvalidParametersState();
    }

    private void handleInvalidParametersState() {
        mCameraPreviewParameters.set(CameraPreviewParameters.INVALID);
        App.getManagers().getHardware().getVideo().getCameraManager().commandPrepareCamera();
    }

    @Override
    public void onError(int error, Camera camera) {
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {//mediaserver died
            mCameraPreviewParameters.set(CameraPreviewParameters.INVALID);
            App.getManagers().getHardware().getVideo().getCameraManager().commandPrepareCamera();
        }
    }

    void clearQueue() {
        cameraFrameHandler.clearQueue();
    }

    void unregisterCallbacks() {
        EventBus.getDefault().unregister(this);
    }

    public void onAngleHasBeenChangedByUser(int angle) {
        customTurnAngle = angle;
    }


    interface onWriteFrameListener {

        void onFrameAvailable(int index);
    }
}
