package com.vc.data.enums;

/**
 * Policy for recording the user's video by other participants.
 */
public enum AllowedVideoRecordingType {
	BY_REQUEST
}
