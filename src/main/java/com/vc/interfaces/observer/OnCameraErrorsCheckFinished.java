package com.vc.interfaces.observer;

import java.util.ArrayList;

/**
 * Gets the camera errors found by a check.
 */
public interface OnCameraErrorsCheckFinished {
    void onCameraErrorsCheckFinished(ArrayList errorList);
}
