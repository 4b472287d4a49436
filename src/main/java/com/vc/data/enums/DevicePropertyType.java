package com.vc.data.enums;

/**
 * Keys of the per-device settings held by DevicePreset.
 */
public enum DevicePropertyType {
	HWENCSTEPS,
	MAX_WINDOW_GEOMETRY,
	CAMERA_API_OVERRIDE
}
