/*
 * Converts a Camera1 parameters object's supported preview sizes into a list of VideoSize, in the
 * order the camera reports them. Null parameters yield an empty list, not null.
 */
package com.vc.hwlib.video;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraParametersHelper {

    private static final boolean PRINT_LOG = false;
    private static final String TAG = "CameraParametersHelper";


    public static List getVideoSizeList(Camera.Parameters params) {
        if (params == null) {
            return new ArrayList();
        }
        List videoSizeList = new ArrayList();
        List<Camera.Size> devSizes = params.getSupportedPreviewSizes();
        for (int index = 0; index < devSizes.size(); index++) {
            Camera.Size size = devSizes.get(index);
            videoSizeList.add(new VideoSize(size.width, size.height));
        }
        return videoSizeList;
    }
}
