/*
 * Tracks one call at a time and drives it through the engine. The call, incomingCall and
 * joinConference methods start a call only from IDLE. Each records who the call is with, moves the
 * state and opens the call screen. The engine's callbacks (onConferenceCreated, startConference,
 * onRejectReceived, onCallFinished) advance the state or end the call. Ending a call stops
 * ringing, writes the history entry, resets every per-call field in clearCall and then notifies
 * TrueConfSDK. Each state change goes through setCallState, which posts an EventCallStateChanged
 * on the default EventBus. Most UI-related members are fixed answers or setters that keep nothing.
 */
package com.vc.model;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.ConferenceProperties;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.hwlib.audio.ringtone.impl.RingtoneVibration;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.intent.EventCallStateChanged;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.listeners.PhoneStateChangeHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry's conference manager: keeps the call state, places, receives and ends calls through
 * the engine, rings for an incoming call and hands the engine's call notifications on to the SDK's
 * listeners. A call goes IDLE -> PLACE_CALL or RECEIVE_CALL -> CONFERENCE -> IDLE, or straight back
 * to IDLE when it is rejected or ends before the conference. The constructor does nothing else, so
 * an instance may be built and dropped.
 */
public class ConferenceManager implements IConferenceManager {
    private static final String TAG = "ConferenceManager";

    /**
     * Only setCallState writes this, so each change also posts an event; volatile lets other
     * threads read the latest state.
     */
    private volatile CallState mCallState = CallState.IDLE;
    /**
     * Empty rather than null while idle, because clearCall resets both strings to "".
     */
    private String mInterlocutorId = "";
    private String mInterlocutorName = "";
    /**
     * The peer a placed call went to; it is reported as accepting when the conference is created.
     */
    private String mCalledPeerId;
    /**
     * The direction of a call to or from a peer, kept in the call history when it ends; null for a
     * joined conference.
     */
    private CallTypes mCallType;
    /**
     * The raw engine type passed to onConferenceCreated; isGroupCall and isP2PCall compare it.
     */
    private int mJniConferenceType = JniConferenceType.CT_UNDEFINED.toInt();
    private boolean mConferenceStarted = false;
    /**
     * Not reset by clearCall, so getConferenceStartTime still returns the last start after a call
     * ends.
     */
    private long mConferenceStartTime = 0;
    /**
     * Set only when a started conference finishes; like the owner below, it survives clearCall.
     */
    private long mLastConferenceDuration = 0;
    private String mLastConferenceOwner = "";
    /**
     * Kept across calls; clearCall does not touch the topic.
     */
    private String mConferenceTopic = "";

    private final IRingtoneVibration mRingtoneVibration = new RingtoneVibration();
    /**
     * A non-null ringtone or a true vibration flag means ringing is in progress, and startRinging
     * does nothing then.
     */
    private Ringtone mRingtone;
    private boolean mVibrating = false;

    @Override
    public void configureManager() {
    }

    @Override
    public void startManager() {
        // Undone by stopManager, which passes false to stop listening.
        listenerPhoneState(App.getAppContext(), true);
    }

    /**
     * The engine drops a call silently when it is released, so the capture and render it held are
     * let go and the call screen is closed here.
     */
    @Override
    public void stopManager() {
        stopRinging();
        listenerPhoneState(App.getAppContext(), false);
        // Capture and render are released only in CONFERENCE; a call still being placed or
        // received holds none.
        if (isConference()) {
            App.getManagers().getHardware().hardwareReleaseSender();
            App.getManagers().getHardware().hardwareReleaseReceiver();
        }
        // No history entry is written and no end is reported to the SDK here.
        clearCall();
    }

    //region Call processing

    @Override
    public boolean call(Context context, String peerId, String displayName, boolean scout) {
        // Short-circuit: the engine is asked only when idle. If it refuses, no field changes and
        // false is returned.
        if (!isIdle() || !getJniManager().PlaceCall(peerId)) {
            return false;
        }
        mInterlocutorId = peerId;
        mInterlocutorName = displayName;
        // Only placed calls set this, so onConferenceCreated reports onAccept for outgoing calls
        // alone.
        mCalledPeerId = peerId;
        mCallType = CallTypes.OUTGOING;
        // The state is set before the screen opens, so the screen starts in PLACE_CALL.
        setCallState(CallState.PLACE_CALL);
        showCallScreen(context);
        return true;
    }

    @Override
    public boolean createConference(Context context, boolean isConference, List userList, String conferenceTopic) {
        return false;
    }

    @Override
    public boolean incomingConference(Context context, String peerId, int logoutCount) {
        return false;
    }

    @Override
    public boolean incomingCall(Context context, String peerId, boolean scout) {
        // A second incoming call during any call is refused without ringing or notifying the SDK.
        if (!isIdle()) {
            return false;
        }
        mInterlocutorId = peerId;
        // The name comes from the engine, not from the caller of this method.
        mInterlocutorName = getJniManager().GetDisplayName(peerId);
        mCallType = CallTypes.INCOMING;
        setCallState(CallState.RECEIVE_CALL);
        startRinging();
        showCallScreen(context);
        // The SDK hears of the invite only after the state, ringing and screen are in place.
        TrueConfSDK.getInstance().onInvite(peerId);
        return true;
    }

    /**
     * Accepts the incoming call that rings; the conference follows with onConferenceCreated.
     */
    @Override
    public boolean acceptCall() {
        // In any other state nothing is stopped and false is returned.
        if (!isReceiveCall()) {
            return false;
        }
        stopRinging();
        // The state stays RECEIVE_CALL until onConferenceCreated moves it to CONFERENCE.
        return getJniManager().AcceptCall();
    }

    /**
     * Rejects the incoming call that rings, or hangs up a placed call or the conference.
     */
    @Override
    public boolean finishCall() {
        // Ringing stops first, whatever the state turns out to be.
        stopRinging();
        if (isReceiveCall()) {
            // The state is not changed here; only the callbacks such as onRejectReceived or
            // onCallFinished reset it.
            return getJniManager().RejectCall();
        }
        if (isIdle()) {
            return false;
        }
        // Passes false for a call still being placed and true once it is a conference.
        return getJniManager().HangupStack(isConference());
    }

    @Override
    public boolean forgotCallFromBackground() {
        return false;
    }
    //endregion

    @Override
    public void onConferenceCreated(int type) {
        // Read and cleared before anything else, so a repeated onConferenceCreated cannot report
        // onAccept twice.
        final String calledPeerId = mCalledPeerId;
        mCalledPeerId = null;
        mJniConferenceType = type;
        stopRinging();
        setCallState(CallState.CONFERENCE);
        // Null for incoming and joined calls, which get no onAccept.
        if (calledPeerId != null) {
            TrueConfSDK.getInstance().onAccept(calledPeerId);
        }
    }

    @Override
    public void onRejectReceived(String peerId) {
        stopRinging();
        // A rejection always counts as missed; addCallToHistory skips calls with no direction.
        addCallToHistory(true);
        clearCall();
        // The SDK is told after clearCall, so its listeners already see IDLE.
        TrueConfSDK.getInstance().reject(peerId);
    }

    /**
     * Every end of a call but a rejection comes here; only a conference that started is reported
     * as ended. A call that never became a conference is kept in the history as missed.
     */
    @Override
    public void onCallFinished() {
        stopRinging();
        // For example, an incoming call that ends while still RECEIVE_CALL is kept as missed; one
        // that ends in CONFERENCE is not.
        addCallToHistory(!isConference());
        // Copied because clearCall resets the flag before the SDK is notified.
        final boolean conferenceStarted = mConferenceStarted;
        if (conferenceStarted) {
            // Example: a start at 1000 ms and an end at 61000 ms give a duration of 60000 ms.
            mLastConferenceDuration = System.currentTimeMillis() - mConferenceStartTime;
            // For a joined conference the interlocutor id is the conference id.
            mLastConferenceOwner = mInterlocutorId;
        }
        clearCall();
        if (conferenceStarted) {
            TrueConfSDK.getInstance().endConference();
        }
    }

    //region Call schema transitions
    @Override
    public void printConferenceState() {
        Log.d(TAG, "call state = " + mCallState + ", interlocutor = " + mInterlocutorId
                + ", conference type = " + mJniConferenceType + ", started = " + mConferenceStarted);
    }
    //endregion

    //region Automatic call
    @Override
    public boolean canEnterByConferenceId() {
        // 3 is the engine state that ServerConnectionStateHandler treats as logged in.
        return isIdle() && getJniManager().GetFSMState() == 3;
    }

    @Override
    public boolean joinByConferenceId(Context context, String conferenceId) {
        if (!canEnterByConferenceId()) {
            return false;
        }
        setEntranceType(ConferenceEntranceType.BY_CONFERENCE_ID);
        // joinConference checks isIdle again, so a state change in between still refuses.
        return joinConference(context, conferenceId);
    }

    @Override
    public boolean joinConference(Context context, String conferenceId) {
        // Same guard as call: nothing is recorded unless the engine accepts the join.
        if (!isIdle() || !getJniManager().JoinConference(conferenceId)) {
            return false;
        }
        // Id and name are both the conference id. The call type and called peer stay null, so no
        // history entry and no onAccept follow.
        mInterlocutorId = conferenceId;
        mInterlocutorName = conferenceId;
        setCallState(CallState.PLACE_CALL);
        showCallScreen(context);
        return true;
    }

    @Override
    public boolean isAutomaticEntryToConference() {
        return true;
    }

    @Override
    public void setAutomaticEntryToConference(boolean automaticEntryToConference) {
    }
    //endregion

    /**
     * Comes when the capture is acquired for the conference the engine created.
     */
    @Override
    public void startConference() {
        // A repeated call leaves the start time and the SDK report untouched.
        if (mConferenceStarted) {
            return;
        }
        mConferenceStarted = true;
        // The start time is read by getConferenceStartTime and used in onCallFinished for the
        // duration.
        mConferenceStartTime = System.currentTimeMillis();
        TrueConfSDK.getInstance().startConference();
    }

    //region Tests
    @Override
    public boolean isGroupCall() {
        // Both type checks also require CONFERENCE, so they are false while a call is placed or
        // received.
        return isConference() && mJniConferenceType == JniConferenceType.CT_MULTISTREAM.toInt();
    }

    @Override
    public boolean isP2PCall() {
        return isConference() && mJniConferenceType == JniConferenceType.CT_P2P.toInt();
    }

    @Override
    public boolean isPlaceCall() {
        return mCallState == CallState.PLACE_CALL;
    }

    @Override
    public boolean isReceiveCall() {
        return mCallState == CallState.RECEIVE_CALL;
    }

    @Override
    public boolean isMinimizeUserGridAvailable() {
        return false;
    }

    @Override
    public void setMinimizeUserGridAvailable(boolean mMinimizeUserGridAvailable) {
    }

    @Override
    public boolean isShowAddUserList() {
        return false;
    }

    @Override
    public void setShowAddUserList(boolean mShowAddUserList) {
    }

    @Override
    public long getConferenceStartTime() {
        return mConferenceStartTime;
    }

    @Override
    public long getLastConferenceDuration() {
        return mLastConferenceDuration;
    }

    @Override
    public String getLastConferenceOwner() {
        return mLastConferenceOwner;
    }

    @Override
    public CallState getCallState() {
        return mCallState;
    }

    @Override
    public ChatState getChatState() {
        return ChatState.IDLE;
    }

    @Override
    public CameraPreviewState getCameraPreviewState() {
        return CameraPreviewState.DEFAULT;
    }

    @Override
    public void setCameraPreviewState(CameraPreviewState cameraPreviewState) {
    }

    @Override
    public UserGridType getShowUserGridType() {
        return UserGridType.NONE;
    }

    @Override
    public void setShowUserGridType(UserGridType showUserGridType) {
    }

    @Override
    public boolean isShowUserGrid() {
        return false;
    }

    @Override
    public void setShowUserGridState(boolean showUserGrid) {
    }

    /**
     * Callers get null and must check it before use.
     */
    @Override
    public GridLayoutParams getUserGridParams() {
        return null;
    }

    @Override
    public void setUserGridParams(GridLayoutParams mUserGridParams) {
    }

    @Override
    public boolean isConferenceOwner() {
        return false;
    }

    @Override
    public boolean isConferenceOwnerOnPodium() {
        return false;
    }

    @Override
    public void setConferenceOwnerPodiumState(boolean isConferenceOwnerOnPodium) {
    }

    @Override
    public boolean isPublicConference() {
        return false;
    }

    @Override
    public void setPublicConference(boolean isPublicConference) {
    }

    @Override
    public boolean isConference() {
        return mCallState == CallState.CONFERENCE;
    }

    @Override
    public boolean isIdle() {
        return mCallState == CallState.IDLE;
    }

    @Override
    public boolean isPhoneStateIdle() {
        return PhoneStateChangeHandler.getInstance().isCallStateIdle();
    }

    @Override
    public ConferenceType getCurrentConferenceType() {
        return ConferenceType.UNKNOWN;
    }

    @Override
    public void setCurrentConferenceType(ConferenceType conferenceType) {
    }

    @Override
    public ConferenceType getCurrentJniConferenceType() {
        return ConferenceType.UNKNOWN;
    }

    @Override
    public List getConferenceSettings() {
        // A fresh empty list on each call; changing it affects nothing here.
        return new ArrayList();
    }

    @Override
    public ConferenceProperties getCurrentConferenceSettings() {
        // A new object on each call, with an unknown type and 0.
        return new ConferenceProperties(ConferenceType.UNKNOWN, 0);
    }
    //endregion

    /**
     * The default ringtone sounds as the ringer mode lets it; the phone vibrates unless it is
     * silenced.
     */
    @Override
    public void startRinging() {
        // Prevents a second ringtone or vibration from overlapping the first.
        if (mRingtone != null || mVibrating) {
            return;
        }
        Context context = App.getAppContext();
        // getRingtone can return null, for example with no default ringtone; then only the
        // vibration may run.
        mRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (mRingtone != null) {
            mRingtone.play();
        }
        // The ringer mode comes from the hardware audio manager; AudioManagerFake reports silent,
        // so with it there is no vibration.
        if (App.getManagers().getHardware().getAudio().getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            mRingtoneVibration.defaultVibration();
            mVibrating = true;
        }
    }

    @Override
    public void stopRinging() {
        // Works when nothing rings, and resets both parts so startRinging can run again.
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        if (mVibrating) {
            mRingtoneVibration.stopVibrate();
            mVibrating = false;
        }
    }

    //region Getters and setters for current requests to UI
    @Override
    public void switchChatShowing(ChatState chatState) {
    }

    @Override
    public void setEntranceType(ConferenceEntranceType entranceType) {
    }

    @Override
    public ConferenceEntranceType getEntranceType() {
        // Fixed; setEntranceType keeps nothing, so whatever is passed there is not reflected here.
        return ConferenceEntranceType.BY_CONFERENCE_ID;
    }

    @Override
    public String getConferenceTopic() {
        return mConferenceTopic;
    }

    @Override
    public void setConferenceTopic(String conferenceTopic) {
        // No null check: a null topic is returned as is by both getConferenceTopic and
        // getGroupChatName.
        mConferenceTopic = conferenceTopic;
    }
    //endregion

    //region Notifications requests
    @Override
    public String getInterlocutorName() {
        return mInterlocutorName;
    }

    @Override
    public String getInterlocutorId() {
        return mInterlocutorId;
    }

    @Override
    public String getGroupChatName() {
        return mConferenceTopic;
    }
    //endregion

    /**
     * PhoneStateChangeHandler puts a running conference on hold while the phone rings or talks.
     */
    @Override
    public void listenerPhoneState(Context context, boolean enableListener) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the phone state is not watched at all.
        if (telephonyManager == null) {
            return;
        }
        // LISTEN_NONE stops the shared handler from getting call-state changes.
        telephonyManager.listen(PhoneStateChangeHandler.getInstance(),
                enableListener ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void handleRoleOffer(String userId, ParticipantRole role) {
    }

    @Override
    public void handleRoleRequest(String userId, ParticipantRole role) {
    }

    @Override
    public void handleInvite(String conferenceId) {
    }

    private void setCallState(CallState callState) {
        mCallState = callState;
        // Posted on every call, even IDLE to IDLE, as when stopManager runs while idle.
        EventBus.getDefault().post(new EventCallStateChanged(callState));
    }

    private void addCallToHistory(boolean missed) {
        // Joined conferences have no call type and are never recorded.
        if (mCallType != null) {
            // The end time is stored, and the interlocutor id is passed twice.
            App.getManagers().getData().getCallDbManager().addCall(mCallType, mInterlocutorId, mInterlocutorName,
                    mInterlocutorId, System.currentTimeMillis(), missed);
        }
    }

    private void clearCall() {
        mCalledPeerId = null;
        mCallType = null;
        mInterlocutorId = "";
        mInterlocutorName = "";
        mJniConferenceType = JniConferenceType.CT_UNDEFINED.toInt();
        mConferenceStarted = false;
        // The state goes last, so observers of the event see the per-call fields already reset.
        setCallState(CallState.IDLE);
    }

    /**
     * The call screen shows the fragment of the state the call is in and closes when it ends.
     */
    private void showCallScreen(Context context) {
        Intent intent = new Intent(context, App.getActivity(ActivitySwitcher.ActivityType.CALL));
        // NEW_TASK lets a non-activity context, such as the app context, start the activity.
        // SINGLE_TOP reuses a call screen already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private JniMethodConvention getJniManager() {
        // Looked up through the registry on each use rather than cached.
        return App.getManagers().getAppLogic().getJniManager();
    }
}
