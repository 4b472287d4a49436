package com.vc.data.enums;

/**
 * Audio engine in use. The preferences keep it as its name.
 */
public enum AudioEngineType {
	opensl
}
