package com.vc.hwlib.audio;

/**
 * A start or stop of one device direction, queued in AudioTasksList. Its state goes IDLE (delayed
 * start pending) or READY_TO_RUN (waits to be the head) to RUNNING (inside onTaskStart) to TIMEOUT
 * (started, timeout armed). getTime() is the timeout length until the timeout is armed, then its
 * deadline in uptime milliseconds.
 */
public class AudioDevTask {
    private final Action mAction;
    private final int mDirection;
    private final int mDeviceId;
    private State mState = State.IDLE;
    private int mChain;
    private long mTime;
    private long mStartTime;

    public AudioDevTask(Action action, int direction, int deviceId) {
        mAction = action;
        mDirection = direction;
        mDeviceId = deviceId;
    }

    public Action getAction() {
        return mAction;
    }

    public boolean isActionStart() {
        return mAction == Action.START;
    }

    /**
     * 0 input, 1 output.
     */
    public int getDirection() {
        return mDirection;
    }

    public boolean isInput() {
        return mDirection == 0;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public int getChain() {
        return mChain;
    }

    public void setChain(int chain) {
        mChain = chain;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public Object getState() {
        return mState;
    }

    public void stateIdle() {
        mState = State.IDLE;
    }

    public void stateReadyToRun() {
        mState = State.READY_TO_RUN;
    }

    public void stateRunning() {
        mState = State.RUNNING;
    }

    public void stateTimeout() {
        mState = State.TIMEOUT;
    }

    public boolean isIdle() {
        return mState == State.IDLE;
    }

    public boolean isReadyToRun() {
        return mState == State.READY_TO_RUN;
    }

    public boolean isRunning() {
        return mState == State.RUNNING;
    }

    @Override
    public String toString() {
        return mAction + " " + (isInput() ? "in" : "out") + " dev " + mDeviceId + " chain " + mChain +
                " " + mState + " time " + mTime + " started " + mStartTime;
    }

    public enum Action {
        START,
        STOP
    }

    private enum State {
        IDLE,
        READY_TO_RUN,
        RUNNING,
        TIMEOUT
    }
}
