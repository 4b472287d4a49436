package com.vc.hwlib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.sensors.ProximitySensor;
import com.vc.hwlib.sensors.ProximitySensorBlacklist;
import com.vc.interfaces.IAudioManager;
import com.vc.model.DeviceModel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The registry's audio manager. It keeps the device list (AudioDevicesManager), the selected input
 * and output, the microphone capture that feeds the engine (AudioRecorderJava) and each side's
 * mute. Directions (the "stream" arguments) are 0 for input and 1 for output. Called on the main
 * thread, where the engine's upcalls and the device callbacks arrive.
 * <p>
 * Observers get deviceListChanged(direction, device) when a device is added (-1 and null when the
 * list is rebuilt) or selected, and inputDeviceChanged/outputDeviceChanged when one is plugged in
 * or out.
 */
public class AudioHelper implements IAudioManager, AudioDevicesManager.IDevicesListEventListener {
    private static final String TAG = AudioHelper.class.getSimpleName();
    private static final int DIRECTION_IN = 0;
    private static final int DIRECTION_OUT = 1;
    /**
     * A capture that brings no data within this time counts as failed on its device.
     */
    private static final long CAPTURE_START_TIMEOUT_MS = 3000;
    private static final long CAPTURE_CHECK_MS = 20;
    private static final int CAPTURE_STOP_WAIT_STEPS = 100;
    private static final long CAPTURE_STOP_WAIT_STEP_MS = 10;

    private final AtomicBoolean mRecorderMuted = new AtomicBoolean(false);
    private final AtomicBoolean mPlayerMuted = new AtomicBoolean(false);
    private final AtomicBoolean mCaptureHeld = new AtomicBoolean(false);
    private final AtomicBoolean mRenderHeld = new AtomicBoolean(false);
    private final AtomicBoolean mAudioSessionStarted = new AtomicBoolean(false);
    private final List mObservers = new CopyOnWriteArrayList();

    private AudioManager mAudioManager;
    private Handler mHandler;
    private AudioDevicesManager mDevices;
    private AudioDevicesManager.BetterDevice mBetterIn;
    private AudioDevicesManager.BetterDevice mBetterOut;
    private AudioSession mInSession;
    private AudioSession mOutSession;
    private AudioRecorderJava mRecorder;
    private DevTasks mTasks;
    private AudioDevTask mCaptureStartTask;
    private ProximitySensor mProximitySensor;
    private boolean mScoStarted;
    private AudioTask mAudioTask;

    /**
     * Cheap and free of side effects: RingtoneVibration builds one only to read the ringer mode.
     * The device list and the recorder are made in startManager.
     */
    public AudioHelper() {
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {
        mHandler = new Handler(Looper.getMainLooper());
        mTasks = new DevTasks(Looper.getMainLooper());
        mRecorder = new AudioRecorderJava();
        mDevices = AudioDevicesManager.create(getAudioManager(), mHandler, this, true);
        mBetterIn = mDevices.new BetterDevice(DIRECTION_IN);
        mBetterOut = mDevices.new BetterDevice(DIRECTION_OUT);
        mDevices.initDevicesList();
    }

    @Override
    public void stopManager() {
        hardwareAudioCaptureReleaseSync();
        hardwareAudioRenderReleaseSync();
        mTasks.clearTaskList();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Puts the phone in communication mode and routes it to the selected output.
     */
    @Override
    public void startAudioSession() {
        mAudioSessionStarted.set(true);
        getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
        applyRouting();
    }

    @Override
    public void stopAudioSession() {
        if (mAudioSessionStarted.compareAndSet(true, false)) {
            getAudioManager().setSpeakerphoneOn(false);
            setSco(false);
            getAudioManager().setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Restarts a running capture.
     */
    @Override
    public void reqReinitNativeAudio() {
        if (mCaptureHeld.get()) {
            hardwareAudioCaptureReleaseSync();
            hardwareAudioCaptureAcquire();
        }
    }

    /**
     * Stops the capture and waits until the recorder has let the microphone go.
     */
    @Override
    public void hardwareAudioCaptureReleaseSync() {
        if (mCaptureHeld.compareAndSet(true, false)) {
            mTasks.removeTasks(AudioDevTask.Action.START, DIRECTION_IN);
            mCaptureStartTask = null;
            mRecorder.stopRecord();
            synchronized (mRecorder.stopLock) {
                for (int i = 0; i < CAPTURE_STOP_WAIT_STEPS && !mRecorder.isIdleState(); i++) {
                    try {
                        mRecorder.stopLock.wait(CAPTURE_STOP_WAIT_STEP_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            if (mRecorderMuted.get()) {
                getAudioManager().setMicrophoneMute(false);
            }
        }
    }

    /**
     * Queues the start of the capture on the selected input. The task leaves the queue when the
     * recorder brings data, or fails the device when it stops or the timeout passes first.
     */
    @Override
    public void hardwareAudioCaptureAcquire() {
        if (mCaptureHeld.compareAndSet(false, true)) {
            final AudioDeviceDescriptor dev = getCurrentDevice(DIRECTION_IN);
            mTasks.addTask(new AudioDevTask(AudioDevTask.Action.START, DIRECTION_IN, dev != null ? dev.getId() : -1),
                    AudioTasksList.AFTER_PREV, CAPTURE_START_TIMEOUT_MS);
            mTasks.checkHeadTask();
        }
    }

    /**
     * The engine plays the sound itself; this starts the audio session, the player's mute and the
     * proximity tracking of the call.
     */
    @Override
    public void hardwareAudioRenderAcquire() {
        if (mRenderHeld.compareAndSet(false, true)) {
            startAudioSession();
            if (mPlayerMuted.get()) {
                applyPlayerMute(true);
            }
            startProximity();
        }
    }

    @Override
    public void hardwareAudioRenderReleaseSync() {
        if (mRenderHeld.compareAndSet(true, false)) {
            stopProximity();
            if (mPlayerMuted.get()) {
                applyPlayerMute(false);
            }
            stopAudioSession();
        }
    }

    /**
     * Kept while no render is held and applied to the call's stream while one is.
     */
    @Override
    public void mutePlayer(boolean mute) {
        mPlayerMuted.set(mute);
        if (mRenderHeld.get()) {
            applyPlayerMute(mute);
        }
    }

    /**
     * Kept while no capture is held and applied to the microphone while one is.
     */
    @Override
    public void muteRecorder(boolean mute) {
        mRecorderMuted.set(mute);
        if (mCaptureHeld.get()) {
            getAudioManager().setMicrophoneMute(mute);
        }
    }

    /**
     * Non-zero holds the capture, zero releases it.
     */
    @Override
    public void requestRecorder(int useRecorder) {
        if (useRecorder != 0) {
            hardwareAudioCaptureAcquire();
        } else {
            hardwareAudioCaptureReleaseSync();
        }
    }

    /**
     * Non-zero holds the render, zero releases it.
     */
    @Override
    public void requestPlayer(int usePlayer) {
        if (usePlayer != 0) {
            hardwareAudioRenderAcquire();
        } else {
            hardwareAudioRenderReleaseSync();
        }
    }

    @Override
    public void runAudioTask(AudioTask task) {
        mAudioTask = task;
    }

    @Override
    public void releaseAudioTask() {
        mAudioTask = null;
    }

    /**
     * With the face near, the speakerphone gives way to the earpiece until the face goes.
     */
    @Override
    public void setFaceProximity(boolean faceProximity) {
        if (mDevices != null) {
            mDevices.mFaceProximity.set(faceProximity);
        }
        if (mAudioSessionStarted.get()) {
            applyRouting();
        }
    }

    @Override
    public boolean isAudioHeadSetPresents() {
        return mDevices != null && mDevices.isHeadsetPresent();
    }

    @Override
    public int getOutputStream() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    @Override
    public boolean getMuteState(boolean forInput) {
        return forInput ? mRecorderMuted.get() : mPlayerMuted.get();
    }

    /**
     * The selected device; until one is selected, the first in priority order.
     */
    @Override
    public AudioDeviceDescriptor getCurrentDevice(int stream) {
        AudioSession session = getSession(stream);
        if (session == null && mDevices != null) {
            final AudioDeviceDescriptor dev = mDevices.getNextDevice(new AudioDevicesManager.DeviceFilter(stream));
            if (dev != null) {
                session = setSession(stream, dev);
            }
        }
        return session != null ? session.device() : null;
    }

    @Override
    public AudioDeviceDescriptor getDeviceByUuid(String uuid) {
        return mDevices != null ? mDevices.getDeviceByUuid(uuid) : null;
    }

    /**
     * The usable devices of the direction in priority order.
     */
    @Override
    public List getAudioDevicesList(int stream) {
        if (mDevices == null) {
            return Collections.emptyList();
        }
        final List list = mDevices.getDevicesList(stream);
        Collections.sort(list, AudioDevicesList.SelectionOrder(stream));
        return list;
    }

    /**
     * True when the ringer is silent or on vibrate.
     */
    @Override
    public boolean defineIfSilentModeSetting() {
        return getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    public int getRingerMode() {
        return getAudioManager().getRingerMode();
    }

    /**
     * -1 takes the input after the selected one in priority order, wrapping to the first.
     */
    @Override
    public void switchAudioIn(int devId) {
        switchAudio(DIRECTION_IN, devId);
    }

    /**
     * -1 takes the output after the selected one in priority order, wrapping to the first.
     */
    @Override
    public void switchAudioOut(int devId) {
        switchAudio(DIRECTION_OUT, devId);
    }

    @Override
    public void addDevListListener(IDeviceListObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void removeDevListListener(IDeviceListObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Whether the platform's echo canceller works on this device; probed once per process.
     */
    @Override
    public boolean isBuiltInEchoCancellation() {
        return EchoCancelerManager.create().isUsable();
    }

    /**
     * The engine's own echo canceller has no setting to take this yet.
     */
    @Override
    public void setEchoOffset(int offset) {

    }

    /**
     * The engine's own echo canceller has no setting to take this yet.
     */
    @Override
    public void setEchoCancellerMode(int mode) {

    }

    @Override
    public AudioEngineType getEngineType() {
        return App.getManagers().getData().getPreferenceHolder().getAudioEngineType();
    }

    /**
     * A rebuilt list (-1, null) drops the selections; the first in priority order is then taken.
     */
    @Override
    public void notifyDevlistObservers(int oldAdId, AudioDeviceDescriptor newAd) {
        if (newAd == null) {
            mInSession = null;
            mOutSession = null;
        }
        notifyListChanged(newAd == null ? -1 : (newAd.isOutput() ? DIRECTION_OUT : DIRECTION_IN), newAd);
    }

    /**
     * Runs with the devices manager locked. An added device that beats the selected one of its
     * direction is selected; a removed selected device gives way to the first in priority order.
     */
    @Override
    public void applyDevListDifference(List addedList, List removedList) {
        if (removedList != null) {
            final Iterator iterator = removedList.iterator();
            while (iterator.hasNext()) {
                final AudioDeviceDescriptor dev = (AudioDeviceDescriptor) iterator.next();
                mDevices.m_devList.removeDevice(dev);
                if (dev.hasComplementary()) {
                    dev.getComplementary().setComplementary(null);
                    dev.setComplementary(null);
                }
                for (int direction = DIRECTION_IN; direction <= DIRECTION_OUT; direction++) {
                    if (!hasDirection(dev, direction)) {
                        continue;
                    }
                    notifyPlugged(direction, dev, false);
                    final AudioSession session = getSession(direction);
                    if (session != null && session.device() == dev) {
                        setSession(direction, null);
                        final AudioDeviceDescriptor next = getCurrentDevice(direction);
                        if (next != null) {
                            selectDevice(direction, next);
                        }
                    }
                }
            }
        }
        if (addedList != null) {
            final Iterator iterator = addedList.iterator();
            while (iterator.hasNext()) {
                final AudioDeviceDescriptor dev = mDevices.addDevice((AudioDeviceDescriptor) iterator.next());
                if (dev == null) {
                    continue;
                }
                for (int direction = DIRECTION_IN; direction <= DIRECTION_OUT; direction++) {
                    if (!hasDirection(dev, direction)) {
                        continue;
                    }
                    notifyPlugged(direction, dev, true);
                    final AudioSession session = getSession(direction);
                    final AudioDevicesManager.BetterDevice better = (direction == DIRECTION_OUT) ? mBetterOut : mBetterIn;
                    if (session != null && dev.isReady() && better.update(session, dev)) {
                        selectDevice(direction, dev);
                    }
                }
            }
        }
    }

    private void switchAudio(int direction, int devId) {
        if (mDevices == null) {
            return;
        }
        final AudioDeviceDescriptor dev;
        if (devId < 0) {
            final AudioDeviceDescriptor current = getCurrentDevice(direction);
            dev = mDevices.getNextDevice(new AudioDevicesManager.DeviceFilter(direction, current != null ? current.getId() : -1));
        } else {
            dev = mDevices.getDevice(devId);
        }
        if (dev != null && hasDirection(dev, direction)) {
            selectDevice(direction, dev);
        }
    }

    /**
     * Selects dev and keeps the other direction on the same physical device: to dev's
     * complementary if it has one, away from another device's complementary if it has none.
     */
    private void selectDevice(int direction, AudioDeviceDescriptor dev) {
        setDevice(direction, dev);
        final int other = 1 - direction;
        final AudioDeviceDescriptor otherDev = getCurrentDevice(other);
        if (dev.hasComplementary()) {
            if (otherDev != dev.getComplementary()) {
                setDevice(other, dev.getComplementary());
            }
        } else if (otherDev != null && otherDev.hasComplementary()) {
            final AudioDeviceDescriptor free = mDevices.getNextDevice(new AudioDevicesManager.DeviceFilter(other, -1,
                    AudioDevicesManager.DeviceFilterFlags.NONCOMPLEMENTARY));
            if (free != null) {
                setDevice(other, free);
            }
        }
    }

    private void setDevice(int direction, AudioDeviceDescriptor dev) {
        Log.i(TAG, "Select " + (direction == DIRECTION_OUT ? "output " : "input ") + dev);
        setSession(direction, dev);
        ((direction == DIRECTION_OUT) ? mBetterOut : mBetterIn).clear();
        if (direction == DIRECTION_OUT && mAudioSessionStarted.get()) {
            applyRouting();
        }
        notifyListChanged(direction, dev);
    }

    /**
     * The speakerphone when the speaker is selected and no face is near, Bluetooth SCO for a
     * Bluetooth headset; the platform routes wired and USB devices by itself.
     */
    private void applyRouting() {
        final AudioDeviceDescriptor out = getCurrentDevice(DIRECTION_OUT);
        final AudioOutDevice type = (out != null) ? out.getTypeOut() : AudioOutDevice.NONEXISTENT;
        final boolean faceNear = mDevices != null && mDevices.mFaceProximity.get();
        getAudioManager().setSpeakerphoneOn(type == AudioOutDevice.SPEAKERPHONE && !faceNear);
        setSco(type == AudioOutDevice.BLUETOOTH_HEADSET);
    }

    private void setSco(boolean on) {
        if (on != mScoStarted) {
            mScoStarted = on;
            if (on) {
                getAudioManager().startBluetoothSco();
            } else {
                getAudioManager().stopBluetoothSco();
            }
            getAudioManager().setBluetoothScoOn(on);
        }
    }

    private void applyPlayerMute(boolean mute) {
        getAudioManager().adjustStreamVolume(getOutputStream(), mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    /**
     * Proximity is tracked during a call unless the model's sensor is known to be wrong or the
     * user turned it off. Near and far go to the audio and video managers.
     */
    private void startProximity() {
        if (ProximitySensorBlacklist.getInstance().getBlackList().contains(DeviceModel.current())
                || App.getManagers().getData().getPreferenceHolder().isIgnoreProximitySensor()) {
            return;
        }
        mProximitySensor = new ProximitySensor();
        mProximitySensor.registerListener(new ProximitySensor.OnSensorTriggeredListener() {
            @Override
            public void onSensorTriggered(boolean isCurrentlyNear) {
                App.getManagers().getHardware().getAudio().setFaceProximity(isCurrentlyNear);
                App.getManagers().getHardware().getVideo().setFaceProximity(isCurrentlyNear);
            }
        });
    }

    private void stopProximity() {
        if (mProximitySensor != null) {
            mProximitySensor.unregisterListener();
            mProximitySensor = null;
        }
        setFaceProximity(false);
    }

    private void startRecorder(AudioDevTask task) {
        final AudioDeviceDescriptor dev = mDevices.getDevice(task.getDeviceId());
        int sampleRate = 0;
        if (dev != null) {
            final AudioSession session = new AudioSession(dev, DIRECTION_IN, getOutputStream());
            if (!AudioRecorderJava.checkAndSetParams(session, 0)) {
                captureFailed(task);
                return;
            }
            sampleRate = session.getParams().getSampleRate();
        }
        if (mRecorderMuted.get()) {
            getAudioManager().setMicrophoneMute(true);
        }
        mCaptureStartTask = task;
        mRecorder.startRecord(App.getManagers().getData().getPreferenceHolder().isSaveMicrophoneAudio(), sampleRate);
        mHandler.postDelayed(mCheckCaptureStarted, CAPTURE_CHECK_MS);
    }

    private void captureFailed(AudioDevTask task) {
        Log.e(TAG, "Capture failed: " + task);
        final AudioDeviceDescriptor dev = mDevices.getDevice(task.getDeviceId());
        if (dev != null) {
            dev.getInParams().setSetupFailed(true);
        }
        mTasks.removeTasks(AudioDevTask.Action.START, DIRECTION_IN);
    }

    /**
     * Polls the starting capture: data ends the task, an idle recorder fails it.
     */
    private final Runnable mCheckCaptureStarted = new Runnable() {
        @Override
        public void run() {
            final AudioDevTask task = mCaptureStartTask;
            if (task == null || mTasks.getTask() != task) {
                return;
            }
            if (mRecorder.haveRecordData()) {
                mCaptureStartTask = null;
                mTasks.popTask();
                mTasks.checkHeadTask();
            } else if (mRecorder.isIdleState()) {
                mCaptureStartTask = null;
                captureFailed(task);
                mTasks.checkHeadTask();
            } else {
                mHandler.postDelayed(this, CAPTURE_CHECK_MS);
            }
        }
    };

    private AudioSession getSession(int direction) {
        return (direction == DIRECTION_OUT) ? mOutSession : mInSession;
    }

    private AudioSession setSession(int direction, AudioDeviceDescriptor dev) {
        final AudioSession session = (dev != null) ? new AudioSession(dev, direction, getOutputStream()) : null;
        if (direction == DIRECTION_OUT) {
            mOutSession = session;
        } else {
            mInSession = session;
        }
        return session;
    }

    private static boolean hasDirection(AudioDeviceDescriptor dev, int direction) {
        return (direction == DIRECTION_OUT) ? dev.isOutput() : dev.isInput();
    }

    private void notifyListChanged(int direction, AudioDeviceDescriptor dev) {
        for (Object observer : mObservers) {
            ((IDeviceListObserver) observer).deviceListChanged(direction, dev);
        }
    }

    private void notifyPlugged(int direction, AudioDeviceDescriptor dev, boolean plugged) {
        for (Object observer : mObservers) {
            if (direction == DIRECTION_OUT) {
                ((IDeviceListObserver) observer).outputDeviceChanged(dev, plugged);
            } else {
                ((IDeviceListObserver) observer).inputDeviceChanged(dev, plugged);
            }
        }
    }

    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * The capture start tasks; a started task waits in the queue until mCheckCaptureStarted or its
     * timeout ends it.
     */
    private class DevTasks extends AudioTasksList {

        DevTasks(Looper looper) {
            super(looper);
        }

        @Override
        protected void onTaskStart(AudioDevTask task) {
            if (task.isActionStart() && task.isInput()) {
                startRecorder(task);
            } else {
                popTask();
            }
        }

        @Override
        protected void onTaskTimeout(AudioDevTask task) {
            mCaptureStartTask = null;
            mRecorder.stopRecord();
            captureFailed(task);
        }
    }
}
