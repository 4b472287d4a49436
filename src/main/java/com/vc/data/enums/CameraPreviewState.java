package com.vc.data.enums;

/**
 * State of the local camera preview in a call.
 */
public enum CameraPreviewState {
	DEFAULT
}
