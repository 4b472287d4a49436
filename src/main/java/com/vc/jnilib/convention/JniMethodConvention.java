package com.vc.jnilib.convention;

import com.vc.data.enums.AutoLoginType;
import com.vc.interfaces.IManagers;
import com.vc.jnilib.data.VCodecDescriptor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The engine: server connection, login, presence, calls, chat, logs, and the audio, video and
 * rendering it is handed. GetFSMState numbers: 0 not connected, 1 connecting, 2 connected, 3 logged
 * in, 4 a call is set up (placed, a conference joined, or an incoming call rings), 5 in a call or
 * conference, 6 the call ends (on its way back to 3).
 */
public interface JniMethodConvention extends IManagers {
    //region Server and login
    int GetFSMState();
    /**
     * Connects to the server stored in the preferences.
     */
    void ConnectService();
    /**
     * Connects again to the server it last used.
     */
    void ConnectLast();
    boolean LoginUser(String login, String password, boolean encrypt, boolean enableCookie);
    /**
     * False when no user was logged in.
     */
    boolean Logout(boolean keepCookie);
    AutoLoginType GetAutoLoginType();
    //endregion

    //region Peers
    int GetStatus(String peerId);
    int GetStatus(String peerId, boolean request);
    String GetDisplayName(String peerId);
    /**
     * Fills the list with PeerDescription objects.
     */
    void UpdateContactList(ArrayList peers);
    byte[] StackGetPicture(String peerId, boolean urgent);
    //endregion

    //region Calls and conferences
    /**
     * Places a call to a peer.
     */
    boolean PlaceCall(String peerId);
    /**
     * Joins a conference by its id.
     */
    boolean JoinConference(String conferenceId);
    /**
     * Accepts the incoming call.
     */
    boolean AcceptCall();
    /**
     * Rejects the incoming call.
     */
    boolean RejectCall();
    boolean HangupStack(boolean allowUndoRedirectedCall);
    boolean InvitePeer(String peerId);
    void AcceptRecordRequest(String peerId);
    void RejectRecordRequest(String peerId);
    String GetConferenceSID();
    /**
     * The current conference's type as JniConferenceType numbers it.
     */
    int GetConferenceType();
    //endregion

    //region Chat
    /**
     * Sends a chat message to a peer.
     */
    boolean SendChatMessage(String peerId, String text);
    /**
     * Sends a chat message to the conference with this SID.
     */
    boolean SendGroupChatMessage(String conferenceSID, String text);
    //endregion

    //region Logs and codecs
    void FileLogSetLevels(int logcatLevel, int fileLevel);
    void FileLogClose();
    /**
     * Returns the index of the encoder to use, -1 for none.
     */
    int SetMediaCodecs(VCodecDescriptor[] codecs, int encSteps, boolean maxWindowGeometry);
    //endregion

    //region Capture
    void OnAudioRecordReady(byte[] data, int offset, int length);
    /**
     * False when the frame's parameters are rejected.
     */
    boolean OnVideoRecordReady(byte[] data, int width, int height, int format, int degree, int facing);
    boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer y, int yPixelStride, int yRowStride,
            ByteBuffer u, int uPixelStride, int uRowStride, ByteBuffer v, int vPixelStride, int vRowStride,
            int width, int height, int format, int degree, int facing);
    void OnVideoScreenImageReady(ByteBuffer image, int width, int height, int bytesPerPixel, int stride, int format);
    void SetScreenSharing(boolean enable);
    void BeginCameraEnumerate(boolean screenSource);
    void PushCameraResolution(int format, int width, int height, int fps);
    void EndCameraEnumerate();
    /**
     * Index of the chosen size among the pushed ones, -1 for none.
     */
    int GetCameraPreviewSizeIndex();
    /**
     * The capturer's states for the call: the camera on or off, how many cameras there are, the
     * front one running, a torch to offer, the face near the screen.
     */
    void SetVideoCapturerStates(boolean cameraEnabled, int cameraCount, boolean frontCamera,
            boolean flashSupported, boolean proximityNear);
    //endregion

    //region Rendering
    void SDL_Native_Init(Class helperClass);
    void SDL_View_Pause();
    void SDL_View_Resume();
    void SDL_View_Update(int width, int height, int format, int dpi, float rate);
    void SDL_Native_SurfaceDestroyed();
    /**
     * An image of the engine's in-call controls, known by its id: RGBA pixels, row by row.
     */
    void SDL_LoadImageResource(int id, byte[] rgba, int width, int height);
    /**
     * A text of the engine's in-call controls, known by its id.
     */
    void SDL_LoadTextResource(int id, String text);
    //endregion
}
