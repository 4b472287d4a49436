package com.vc.hwlib.video;

import android.graphics.ImageFormat;
import android.hardware.Camera;

/**
 * Immutable preview size, image format and facing of the running camera; INVALID until a size is
 * chosen.
 */
@SuppressWarnings("deprecation")
public final class CameraPreviewParameters {
    public static final CameraPreviewParameters INVALID = new CameraPreviewParameters(
            VideoSize.INVALID_SIZE, ImageFormat.UNKNOWN, false);

    public final VideoSize cameraImageSize;
    public final int cameraImageFormat;
    /**
     * Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK, as the engine gets it with
     * each frame.
     */
    public final int facing;

    public CameraPreviewParameters(VideoSize size, int imageFormat, boolean isFront) {
        cameraImageSize = size;
        cameraImageFormat = imageFormat;
        facing = isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public boolean isValid() {
        return cameraImageSize != null && cameraImageSize.isValidSize()
                && cameraImageFormat != ImageFormat.UNKNOWN;
    }

    /**
     * A buffer for one frame of this size and format, e.g. 640x480 NV21 takes 460800 bytes.
     */
    public byte[] allocateCameraFrameBuffer() {
        return new byte[cameraImageSize.width * cameraImageSize.height
                * ImageFormat.getBitsPerPixel(cameraImageFormat) / 8];
    }

    @Override
    public String toString() {
        return cameraImageSize + " format " + cameraImageFormat + " facing " + facing;
    }
}
