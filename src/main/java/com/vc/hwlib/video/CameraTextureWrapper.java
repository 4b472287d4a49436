package com.vc.hwlib.video;

/**
 * The surface the camera preview is drawn on.
 */
public interface CameraTextureWrapper {
    Object getPreviewTexture();

    /**
     * True when the surface has this preview size.
     */
    boolean isUsable(VideoSize size);

    /**
     * Asks the view to lay itself out again for the preview size.
     */
    void updateAspectRatio();
}
