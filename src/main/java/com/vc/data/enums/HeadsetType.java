package com.vc.data.enums;

/**
 * Kind of headset plugged in: NONE, a headset with a microphone, or headphones.
 */
public enum HeadsetType {
	NONE,
	HEADSET,
	HEADPHONES
}
