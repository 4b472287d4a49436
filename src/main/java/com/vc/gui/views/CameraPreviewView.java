package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.vc.app.App;
import com.vc.hwlib.video.CameraPreviewParameters;

/**
 * The camera preview of the call screen. Once the camera has chosen its preview size the view
 * takes that size, the only one the camera starts its preview on; until then it takes the size of
 * its layout. The preview holder asks it to lay out again when the camera has chosen.
 */
public class CameraPreviewView extends TextureView {

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CameraPreviewParameters parameters = App.getManagers().getHardware().getVideo().getCameraPreviewParameters();
        if (parameters.isValid()) {
            setMeasuredDimension(parameters.cameraImageSize.width, parameters.cameraImageSize.height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
