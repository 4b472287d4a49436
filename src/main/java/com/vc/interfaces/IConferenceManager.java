/*
 * Declares the conference contract: placing, receiving, accepting and finishing calls, and joining
 * by conference id. It also covers state queries and setters for the call, chat, camera preview
 * and user grid, as well as conference ownership and type. Ringing, phone-state listening, and
 * role offers, role requests and invites complete it. The call-processing and join methods take an
 * Android Context and return a boolean.
 */
package com.vc.interfaces;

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

import java.util.List;

public interface IConferenceManager extends IManagers {
    //region Call processing
    boolean call(Context context, String peerId, String displayName, boolean scout);
    boolean createConference(Context context, boolean isConference, List userList, String conferenceTopic);
    boolean incomingConference(Context context, String peerId, int logoutCount);
    boolean incomingCall(Context context, String peerId, boolean scout);
    boolean acceptCall();
    boolean finishCall();
    boolean forgotCallFromBackground();
    //endregion

    void onConferenceCreated(int type);
    void onRejectReceived(String peerId);
    void onCallFinished();
    //region Call schema transitions
    void printConferenceState();
    //endregion

    //region Automatic call
    boolean canEnterByConferenceId();
    boolean joinByConferenceId(Context context, String conferenceId);
    boolean joinConference(Context context, String conferenceId);
    boolean isAutomaticEntryToConference();
    void setAutomaticEntryToConference(boolean automaticEntryToConference);
    //endregion

    void startConference();

    //region Tests
    boolean isGroupCall();
    boolean isP2PCall();
    boolean isPlaceCall();
    boolean isReceiveCall();

    boolean isMinimizeUserGridAvailable();
    void setMinimizeUserGridAvailable(boolean mMinimizeUserGridAvailable);
    boolean isShowAddUserList();
    void setShowAddUserList(boolean mShowAddUserList);

    long getConferenceStartTime();
    long getLastConferenceDuration();
    String getLastConferenceOwner();

    CallState getCallState();
    ChatState getChatState();
    CameraPreviewState getCameraPreviewState();
    void setCameraPreviewState(CameraPreviewState cameraPreviewState);
    UserGridType getShowUserGridType();
    void setShowUserGridType(UserGridType showUserGridType);
    boolean isShowUserGrid();
    void setShowUserGridState(boolean showUserGrid);
    GridLayoutParams getUserGridParams();
    void setUserGridParams(GridLayoutParams mUserGridParams);

    boolean isConferenceOwner();
    boolean isConferenceOwnerOnPodium();
    void setConferenceOwnerPodiumState(boolean isConferenceOwnerOnPodium);
    boolean isPublicConference();
    void setPublicConference(boolean isPublicConference);
    boolean isConference();
    /**
     * VideoManager.hardwareCameraCaptureAcquire prepares the camera only while this returns false.
     */
    boolean isIdle();
    boolean isPhoneStateIdle();
    ConferenceType getCurrentConferenceType();
    void setCurrentConferenceType(ConferenceType conferenceType);
    /**
     * Kept apart from getCurrentConferenceType, which has its own setter; this one has none.
     */
    ConferenceType getCurrentJniConferenceType();
    List getConferenceSettings();
    ConferenceProperties getCurrentConferenceSettings();
    //endregion

    void startRinging();
    void stopRinging();

    //region Getters and setters for current requests to UI
    void switchChatShowing(ChatState chatState);
    void setEntranceType(ConferenceEntranceType entranceType);
    ConferenceEntranceType getEntranceType();
    String getConferenceTopic();
    void setConferenceTopic(String conferenceTopic);
    //endregion

    //region Notifications requests
    String getInterlocutorName();
    String getInterlocutorId();
    String getGroupChatName();
    //endregion

    void listenerPhoneState(Context context, boolean enableListener);

    /**
     * Role offers and requests carry the user id and a ParticipantRole, while invites carry only a
     * conference id.
     */
    void handleRoleOffer(String userId, ParticipantRole role);
    void handleRoleRequest(String userId, ParticipantRole role);
    void handleInvite(String conferenceId);
}
