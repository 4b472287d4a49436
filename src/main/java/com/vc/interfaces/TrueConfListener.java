/*
 * Splits the SDK's callbacks into five groups by topic, so a listener implements only the groups
 * it wants and gets no events from the rest.
 */
package com.vc.interfaces;

import com.vc.data.enums.tUserPresStatus;

/**
 * The SDK's listener API: an object passed to TrueConfSDK.addTrueconfListener gets the events of
 * each of these callbacks that it implements.
 */
public interface TrueConfListener {
	interface UserStatusEventsCallback {
		void onUserStatusUpdate(String user, tUserPresStatus status);
	}

	interface ConferenceEventsCallback {
		void onConferenceStart();

		void onConferenceEnd();

		void onAccept(String user, String displayName);

		void onReject(String user, String displayName);

		void onRecordRequest(String user, String displayName);

		void onRejectTimeout(String user, String displayName);

		void onInvite(String user, String displayName);
	}

	interface LoginEventsCallback {
		/**
		 * user is the id the engine reported; LoginCallback records it as the own id only when
		 * isLoggedIn is true.
		 */
		void onLogin(boolean isLoggedIn, String user);

		void onLogout();
	}

	interface ServerStatusEventsCallback {
		void onServerStateChanged();

		void onServerStatus(boolean primaryAvailable, String currentServer, int redirected);
	}

	interface ChatEventsCallback {
		/**
		 * currentUser is the one who receives the message; ChatCallback passes the engine's toUser
		 * here.
		 */
		void onChatMessageReceived(String currentUser, String fromUser, String nick, String text);
	}
}
