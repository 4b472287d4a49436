package com.vc.data.enums;

/**
 * A user's presence as the SDK hands it to its listeners (TrueConfSDK.getUserStatus).
 */
public enum tUserPresStatus {
	userUndef,
	userOnline,
	userBusy,
	userOffline,
	userUnknown,
	userBusy1,
	userBusy2,
	userBusy3
}
