/*
 * A do-nothing IConferenceManager, shared through one eagerly created instance. Every setter and
 * action method discards its arguments, and every query returns a fixed default: false for most
 * flags, empty strings for names and topics, IDLE, NONE, DEFAULT or UNKNOWN for states and types,
 * and zero for times. Because nothing is stored, a value passed to a setter never shows up in its
 * getter.
 */
package com.vc.security;

import android.content.Context;

import com.vc.data.ConferenceProperties;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.interfaces.IConferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty implementation of {@link IConferenceManager}.
 */
public class ConferenceManagerFake implements IConferenceManager {

	/**
	 * Built when the class initialises, so getInstance needs no locking and every call returns
	 * this same object.
	 */
	private static final IConferenceManager INSTANCE = new ConferenceManagerFake();
	
	public static IConferenceManager getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void configureManager() {
	}

	@Override
	public void startManager() {
	}

	@Override
	public void stopManager() {
	}

	/**
	 * Reports that the call could not be placed, and nothing changes, so getCallState stays IDLE
	 * afterwards.
	 */
	@Override
	public boolean call(Context context, String interlocutorId, String interlocutorName, boolean calling) {
		return false;
	}

	@Override
	public void handleInvite(String conferenceId) {
	}

	@Override
	public boolean isConferenceOwnerOnPodium() {
		return false;
	}

	@Override
	public void handleRoleOffer(String currentUserId, ParticipantRole role) {
	}

	@Override
	public void handleRoleRequest(String participantId, ParticipantRole participantRole) {
	}

	@Override
	public boolean isMinimizeUserGridAvailable() {
		return false;
	}

	@Override
	public void onConferenceCreated(int result) {
	}

	@Override
	public boolean isConferenceOwner() {
		return false;
	}

	@Override
	public void switchChatShowing(ChatState state) {
	}

	@Override
	public boolean isP2PCall() {
		return false;
	}

	@Override
	public String getInterlocutorId() {
		return "";
	}

	@Override
	public String getInterlocutorName() {
		return "";
	}

	@Override
	public boolean isConference() {
		return false;
	}

	@Override
	public String getLastConferenceOwner() {
		return "";
	}

	@Override
	public CallState getCallState() {
		return CallState.IDLE;
	}

	@Override
	public UserGridType getShowUserGridType() {
		return UserGridType.NONE;
	}

	@Override
	public void setShowUserGridType(UserGridType type) {
	}

	@Override
	public void setShowUserGridState(boolean showUserGrid) {
	}

	@Override
	public boolean isShowUserGrid() {
		return false;
	}

	@Override
	public void setConferenceOwnerPodiumState(boolean state) {
	}

	@Override
	public void setPublicConference(boolean isPublic) {
	}

	@Override
	public boolean isPublicConference() {
		return false;
	}

	@Override
	public void setMinimizeUserGridAvailable(boolean value) {
	}

	@Override
	public long getLastConferenceDuration() {
		return 0;
	}

	@Override
	public boolean isPlaceCall() {
		return false;
	}

	@Override
	public boolean isReceiveCall() {
		return false;
	}

	/**
	 * Returns a new empty list on each call, so a caller that adds to it affects no other caller.
	 */
	@Override
	public List getConferenceSettings() {
		return new ArrayList();
	}

	@Override
	public boolean isGroupCall() {
		return false;
	}

	@Override
	public boolean acceptCall() {
		return false;
	}

	@Override
	public boolean incomingCall(Context context, String id, boolean video) {
		return false;
	}

	@Override
	public void startConference() {
	}

	/**
	 * isIdle answers true while isPhoneStateIdle answers false; the two are independent constants.
	 */
	@Override
	public boolean isIdle() {
		return true;
	}

	@Override
	public ConferenceType getCurrentConferenceType() {
		return ConferenceType.UNKNOWN;
	}

	/**
	 * Unlike the other object getters here, this one returns null, so callers must check before
	 * use.
	 */
	@Override
	public GridLayoutParams getUserGridParams() {
		return null;
	}

	@Override
	public void setUserGridParams(GridLayoutParams params) {
	}

	@Override
	public void startRinging() {
	}

	@Override
	public void stopRinging() {
	}

	@Override
	public void printConferenceState() {
	}

	@Override
	public ConferenceType getCurrentJniConferenceType() {
		return ConferenceType.UNKNOWN;
	}

	@Override
	public boolean finishCall() {
		return false;
	}

	@Override
	public void setCurrentConferenceType(ConferenceType type) {
	}

	@Override
	public void onRejectReceived(String userId) {
	}

	/**
	 * Every entry into a call or conference here (call, incomingCall, acceptCall,
	 * incomingConference, createConference, joinConference and joinByConferenceId) returns false
	 * and has no side effects.
	 */
	@Override
	public boolean joinConference(Context context, String conferenceId) {
		return false;
	}

	/**
	 * Builds a fresh ConferenceProperties with UNKNOWN type and 0 on every call, matching
	 * getCurrentConferenceType.
	 */
	@Override
	public ConferenceProperties getCurrentConferenceSettings() {
		return new ConferenceProperties(ConferenceType.UNKNOWN, 0);
	}

	@Override
	public long getConferenceStartTime() {
		return 0;
	}

	@Override
	public boolean incomingConference(Context context, String id, int mode) {
		return false;
	}

	@Override
	public boolean createConference(Context context, final boolean publicConference,
			final List uids, String topic) {
		return false;
	}

	@Override
	public void setConferenceTopic(String conferenceTopic) {
	}

	@Override
	public String getGroupChatName() {
		return "";
	}

	@Override
	public String getConferenceTopic() {
		return "";
	}

	@Override
	public void onCallFinished() {
	}

	@Override
	public boolean canEnterByConferenceId() {
		return false;
	}

	@Override
	public boolean joinByConferenceId(Context context, String conferenceId) {
		return false;
	}

	@Override
	public void setEntranceType(ConferenceEntranceType entranceType) {
	}

	@Override
	public ConferenceEntranceType getEntranceType() {
		// Fixed at BY_CONFERENCE_ID; setEntranceType does not change it.
		return ConferenceEntranceType.BY_CONFERENCE_ID;
	}

	@Override
	public boolean forgotCallFromBackground() {
		return false;
	}

	@Override
	public void setCameraPreviewState(CameraPreviewState state) {
	}

	@Override
	public CameraPreviewState getCameraPreviewState() {
		return CameraPreviewState.DEFAULT;
	}

	@Override
	public boolean isAutomaticEntryToConference() {
		// One of the two queries in this class that answer true, the other being isIdle.
		return true;
	}

	@Override
	public void setAutomaticEntryToConference(boolean value) {
	}

	@Override
	public boolean isPhoneStateIdle() {
		return false;
	}

	@Override
	public void listenerPhoneState(Context context, boolean value) {
	}

	@Override
	public ChatState getChatState() {
		return ChatState.IDLE;
	}

	@Override
	public void setShowAddUserList(boolean showUserAddList) {
	}

	@Override
	public boolean isShowAddUserList() {
		return false;
	}
	
}
