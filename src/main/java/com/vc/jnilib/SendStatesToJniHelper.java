package com.vc.jnilib;

import android.os.Handler;
import android.os.Looper;

import com.vc.app.App;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IVideoManager;

/**
 * Tells the engine the video capturer's states, read from the registered video manager.
 */
public class SendStatesToJniHelper {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends the states from the main thread, after what is running there now.
     */
    public void sendVideoCapturerStatesAsync() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sendVideoCaptorStates();
            }
        });
    }

    /**
     * Sends the states on the calling thread.
     */
    public void sendVideoCaptorStates() {
        IVideoManager video = App.getManagers().getHardware().getVideo();
        ICameraManager cameraManager = video.getCameraManager();
        int cameraCount = cameraManager != null ? cameraManager.getNumberOfCameras() : 0;
        App.getManagers().getAppLogic().getJniManager().SetVideoCapturerStates(video.isCameraEnabled(),
                cameraCount, video.isFrontCameraRunned(), video.isSupportVideoFlash(), video.isProximityNear());
    }
}
