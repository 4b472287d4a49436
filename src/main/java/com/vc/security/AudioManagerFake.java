package com.vc.security;

import android.media.AudioManager;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.interfaces.IAudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This placeholder is installed while the audio slot is not running. It touches no audio device:
 * commands do nothing, and queries report no devices, no headset and a silent ringer.
 */
public class AudioManagerFake implements IAudioManager {
    @Override
    public void startAudioSession() {

    }

    @Override
    public void stopAudioSession() {

    }

    @Override
    public void reqReinitNativeAudio() {

    }

    @Override
    public void hardwareAudioCaptureReleaseSync() {

    }

    @Override
    public void hardwareAudioCaptureAcquire() {

    }

    @Override
    public void hardwareAudioRenderAcquire() {

    }

    @Override
    public void hardwareAudioRenderReleaseSync() {

    }

    @Override
    public void mutePlayer(boolean mute) {

    }

    @Override
    public void muteRecorder(boolean mute) {

    }

    @Override
    public void requestRecorder(int useRecorder) {

    }

    @Override
    public void requestPlayer(int usePlayer) {

    }

    @Override
    public void runAudioTask(AudioTask task) {

    }

    @Override
    public void releaseAudioTask() {

    }

    @Override
    public void setFaceProximity(boolean faceProximity) {

    }

    @Override
    public boolean isAudioHeadSetPresents() {
        return false;
    }

    @Override
    public int getOutputStream() {
        return 0;
    }

    @Override
    public boolean getMuteState(boolean forInput) {
        return false;
    }

    /**
     * Both device lookups return null, so callers must check the result before use.
     */
    @Override
    public AudioDeviceDescriptor getCurrentDevice(int stream) {
        return null;
    }

    @Override
    public AudioDeviceDescriptor getDeviceByUuid(String uuid) {
        return null;
    }

    @Override
    public List getAudioDevicesList(int stream) {
        return new ArrayList();
    }

    @Override
    public boolean defineIfSilentModeSetting() {
        return false;
    }

    /**
     * Reports a silent ringer, so nothing plays a sound or vibrates for a notification.
     */
    @Override
    public int getRingerMode() {
        return AudioManager.RINGER_MODE_SILENT;
    }

    @Override
    public void switchAudioIn(int devId) {

    }

    @Override
    public void switchAudioOut(int devId) {

    }

    @Override
    public void addDevListListener(IDeviceListObserver observer) {

    }

    @Override
    public void removeDevListListener(IDeviceListObserver observer) {

    }

    @Override
    public boolean isBuiltInEchoCancellation() {
        return false;
    }

    @Override
    public void setEchoOffset(int offset) {

    }

    @Override
    public void setEchoCancellerMode(int mode) {

    }

    /**
     * The engine PreferenceHolder starts with.
     */
    @Override
    public AudioEngineType getEngineType() {
        return AudioEngineType.opensl;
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
}
