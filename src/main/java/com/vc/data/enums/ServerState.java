package com.vc.data.enums;

/**
 * Connection state of the server (IConnectionChangesHandler.getServerState).
 */
public enum ServerState {
	DISCONNECTED,
	CONNECTING,
	CONNECTED
}
