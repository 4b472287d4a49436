package com.vc.data.enums;

/**
 * Result of the first check of an audio effect on this device.
 */
public enum FirstAudioEffectCheckState {
	OK,
	BROKEN
}
