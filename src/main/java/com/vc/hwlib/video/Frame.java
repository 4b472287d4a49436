package com.vc.hwlib.video;

import android.media.Image;

/**
 * One cell of the frame ring: Camera1 fills cameraData, Camera2 hands over its Image (closed once
 * it is sent).
 */
class Frame {
    byte[] cameraData;
    Image image;
    int degree;
    int cameraFacing;
    int mWidth;
    int mHeight;
    int format;

    void write(Image cameraImage, int degree, int facing) {
        image = cameraImage;
        this.degree = degree;
        cameraFacing = facing;
        mWidth = cameraImage.getWidth();
        mHeight = cameraImage.getHeight();
        format = cameraImage.getFormat();
    }

    void write(int width, int height, int format, int degree, int facing) {
        mWidth = width;
        mHeight = height;
        this.format = format;
        this.degree = degree;
        cameraFacing = facing;
    }
}
