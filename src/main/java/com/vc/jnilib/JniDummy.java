/*
 * Lets callers reach getJniManager at any time without checking whether the engine runs. Each
 * boolean request answers false, string queries an empty string, index queries -1, status and type
 * queries 0, and the picture request null, while the void methods return at once, so every request
 * looks refused.
 */
package com.vc.jnilib;

import com.vc.data.enums.AutoLoginType;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.VCodecDescriptor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * This placeholder is installed while the engine slot is not running, also before the library is
 * loaded. It reports state 0 (not connected), touches nothing and accepts no request.
 */
public class JniDummy implements JniMethodConvention {

    /**
     * The lifecycle calls are empty, so this placeholder can be installed or replaced at any point
     * without setup or teardown.
     */
    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public int GetFSMState() {
        return 0;
    }

    @Override
    public void ConnectService() {

    }

    @Override
    public void ConnectLast() {

    }

    /**
     * LoginCallback.loginUser hands this false back to its caller, meaning the engine did not take
     * the request.
     */
    @Override
    public boolean LoginUser(String login, String password, boolean encrypt, boolean enableCookie) {
        return false;
    }

    @Override
    public boolean Logout(boolean keepCookie) {
        // This is the same answer the interface gives when no user was logged in.
        return false;
    }

    @Override
    public AutoLoginType GetAutoLoginType() {
        // Reports NONE whatever the stored settings hold.
        return AutoLoginType.NONE;
    }

    /**
     * 0, PeerStatus.UNDEFINED.
     */
    @Override
    public int GetStatus(String peerId) {
        return 0;
    }

    @Override
    public int GetStatus(String peerId, boolean request) {
        // The request flag is ignored, and the answer matches the one-argument form.
        return 0;
    }

    @Override
    public String GetDisplayName(String peerId) {
        return "";
    }

    /**
     * Leaves the list empty.
     */
    @Override
    public void UpdateContactList(ArrayList peers) {

    }

    @Override
    public byte[] StackGetPicture(String peerId, boolean urgent) {
        return null;
    }

    /**
     * This and the other call actions below answer false, so a call is never placed, joined,
     * accepted, rejected, ended or extended here.
     */
    @Override
    public boolean PlaceCall(String peerId) {
        return false;
    }

    @Override
    public boolean JoinConference(String conferenceId) {
        return false;
    }

    @Override
    public boolean AcceptCall() {
        return false;
    }

    @Override
    public boolean RejectCall() {
        return false;
    }

    @Override
    public boolean HangupStack(boolean allowUndoRedirectedCall) {
        return false;
    }

    @Override
    public boolean InvitePeer(String peerId) {
        return false;
    }

    @Override
    public void AcceptRecordRequest(String peerId) {

    }

    @Override
    public void RejectRecordRequest(String peerId) {

    }

    @Override
    public String GetConferenceSID() {
        return "";
    }

    /**
     * 0, JniConferenceType.CT_UNDEFINED.
     */
    @Override
    public int GetConferenceType() {
        return 0;
    }

    /**
     * Messages are neither sent nor kept; both chat sends answer false.
     */
    @Override
    public boolean SendChatMessage(String peerId, String text) {
        return false;
    }

    @Override
    public boolean SendGroupChatMessage(String conferenceSID, String text) {
        return false;
    }

    @Override
    public void FileLogSetLevels(int logcatLevel, int fileLevel) {

    }

    @Override
    public void FileLogClose() {

    }

    @Override
    public int SetMediaCodecs(VCodecDescriptor[] codecs, int encSteps, boolean maxWindowGeometry) {
        // -1 is the interface's value for no encoder; the codec descriptors and the options are
        // ignored.
        return -1;
    }

    /**
     * Captured audio samples are dropped.
     */
    @Override
    public void OnAudioRecordReady(byte[] data, int offset, int length) {

    }

    @Override
    public boolean OnVideoRecordReady(byte[] data, int width, int height, int format, int degree, int facing) {
        // False is the interface's answer for rejected frame parameters, so each camera frame, in
        // either format, is reported as rejected.
        return false;
    }

    @Override
    public boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer y, int yPixelStride, int yRowStride,
            ByteBuffer u, int uPixelStride, int uRowStride, ByteBuffer v, int vPixelStride, int vRowStride,
            int width, int height, int format, int degree, int facing) {
        return false;
    }

    @Override
    public void OnVideoScreenImageReady(ByteBuffer image, int width, int height, int bytesPerPixel, int stride, int format) {

    }

    @Override
    public void SetScreenSharing(boolean enable) {

    }

    /**
     * Begin, one Push per resolution and End make up a camera enumeration; each step is empty
     * here, so GetCameraPreviewSizeIndex then reports -1, no size chosen.
     */
    @Override
    public void BeginCameraEnumerate(boolean screenSource) {

    }

    @Override
    public void PushCameraResolution(int format, int width, int height, int fps) {

    }

    @Override
    public void EndCameraEnumerate() {

    }

    @Override
    public int GetCameraPreviewSizeIndex() {
        return -1;
    }

    /**
     * The capturer states that SendStatesToJniHelper sends are dropped.
     */
    @Override
    public void SetVideoCapturerStates(boolean cameraEnabled, int cameraCount, boolean frontCamera,
            boolean flashSupported, boolean proximityNear) {

    }

    /**
     * The rendering calls below keep no surface, view size or in-call resource; the images and
     * texts passed in are discarded.
     */
    @Override
    public void SDL_Native_Init(Class helperClass) {

    }

    @Override
    public void SDL_View_Pause() {

    }

    @Override
    public void SDL_View_Resume() {

    }

    @Override
    public void SDL_View_Update(int width, int height, int format, int dpi, float rate) {

    }

    @Override
    public void SDL_Native_SurfaceDestroyed() {

    }

    @Override
    public void SDL_LoadImageResource(int id, byte[] rgba, int width, int height) {

    }

    @Override
    public void SDL_LoadTextResource(int id, String text) {

    }
}
