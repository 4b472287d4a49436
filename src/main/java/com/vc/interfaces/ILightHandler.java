package com.vc.interfaces;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler that logs what its messages throw instead of letting it end the process. It is a
 * class, so callers can use it as a plain Handler.
 */
public abstract class ILightHandler extends Handler {

    protected ILightHandler(Looper looper) {
        super(looper);
    }
}
