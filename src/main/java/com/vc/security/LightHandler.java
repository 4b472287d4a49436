package com.vc.security;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.vc.interfaces.ILightHandler;

/**
 * Gives handlers on the main looper whose messages and runnables can't end the process: what
 * they throw is logged and dropped. It may be built on any thread.
 */
public class LightHandler {

    public static final String TAG = "LightHandler";

    private final ILightHandler mSafeHandler = new SafeHandler();

    public LightHandler() {
    }

    /**
     * @param newInstance true for a handler of its own, false for the one this object keeps
     */
    public ILightHandler getSafeHandler(boolean newInstance) {
        return newInstance ? new SafeHandler() : mSafeHandler;
    }

    private static final class SafeHandler extends ILightHandler {

        private SafeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "Message " + msg.what + " failed", e);
            }
        }
    }
}
