/*
 * Declares the audio side of the hardware managers: starting and stopping the session, acquiring
 * and releasing capture and render, muting, picking input and output devices by id,
 * echo-cancellation settings and the engine type. Device changes reach IDeviceListObserver
 * instances added through addDevListListener and removed through removeDevListListener.
 */
package com.vc.interfaces;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.AudioDeviceDescriptor;

import java.util.List;

public interface IAudioManager extends IManagers {

    void startAudioSession();
    void stopAudioSession();

    void reqReinitNativeAudio();

    void hardwareAudioCaptureReleaseSync();
    void hardwareAudioCaptureAcquire();
    void hardwareAudioRenderAcquire();
    void hardwareAudioRenderReleaseSync();

    void mutePlayer(boolean mute);
    void muteRecorder(boolean mute);

    void requestRecorder(int useRecorder);
    void requestPlayer(int usePlayer);

    void runAudioTask(AudioTask task);
    void releaseAudioTask();

    void setFaceProximity(boolean faceProximity);
    boolean isAudioHeadSetPresents();
    int getOutputStream();
    /**
     * The flag chooses whether the input or the output mute state is returned.
     */
    boolean getMuteState(boolean forInput);
    AudioDeviceDescriptor getCurrentDevice(int stream);
    AudioDeviceDescriptor getDeviceByUuid(String uuid);
    List getAudioDevicesList(int stream);
    boolean defineIfSilentModeSetting();
    int getRingerMode();

    void switchAudioIn(int devId);
    void switchAudioOut(int devId);

    void addDevListListener(IDeviceListObserver observer);
    void removeDevListListener(IDeviceListObserver observer);

    boolean isBuiltInEchoCancellation();
    void setEchoOffset(int offset);
    void setEchoCancellerMode(int mode);
    AudioEngineType getEngineType();

    /**
     * deviceListChanged names the stream whose list changed; the other two callbacks report one
     * device along with a plugged flag.
     */
    interface IDeviceListObserver {
        void deviceListChanged(int stream, AudioDeviceDescriptor decsr);
        void inputDeviceChanged(AudioDeviceDescriptor decsr, boolean plugged);
        void outputDeviceChanged(AudioDeviceDescriptor decsr, boolean plugged);
    }
}
