package com.vc.data.enums;

/**
 * Login state kept by the server connection handler (IConnectionChangesHandler.getLoginState).
 */
public enum AppLoginState {
	NOT_LOGGED_IN,
	LOGGED_IN
}
