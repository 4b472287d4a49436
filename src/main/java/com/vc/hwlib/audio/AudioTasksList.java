/*
 * Keeps an ordered list of audio device tasks, whose head is the current one, and moves each task
 * through the idle, ready-to-run, running and timeout states using one Handler on the given
 * looper. addTask either schedules a delayed start, queues the task to start after those ahead of
 * it, or treats it as already running and arms its timeout at once. When a task starts, the
 * subclass's onTaskStart runs and a timeout is posted. When the timeout fires, the task is
 * removed, onTaskTimeout runs, and the next ready head task is started. Every runnable is posted
 * with this object as token, so clearTaskList cancels them all.
 */
package com.vc.hwlib.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.vc.app.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Queue of audio device tasks with delayed start and timeouts
 */
abstract class AudioTasksList {
    /**
     * The addTask delay value meaning the task is already running, so only its timeout is armed.
     */
    public static final int ALREADY_RUNNING = 0;
    /**
     * The addTask delay value meaning the task waits in the list until checkHeadTask, or the end
     * of an earlier task, starts it.
     */
    public static final int AFTER_PREV = -1;

    private static final String TAG = AudioTasksList.class.getSimpleName();
    private static final boolean PRINT_LOG = App.getConfig().isDebug;
    private List m_taskList = new ArrayList();
    private Handler m_handler;
    /**
     * Chain id stamped on each task as it is added. nextChain advances it, so a group of tasks can
     * later be dropped together with clearChain.
     */
    private int m_chainNum;

    AudioTasksList(Looper looper) {
        m_handler = new Handler(looper);
        m_chainNum = 0;
    }

    public final void addTask(AudioDevTask task, int delay, long time) {
        if (PRINT_LOG) {
            Log.i(TAG, "Adding task " + task + (delay == 0 ? " ALREADY_RUNNING" : delay == AudioTasksList.AFTER_PREV ? " AFTER_PREV" : "delay " + delay) + " timeout " + time);
        }
        // A start task cannot be added while the head task is also a start; that case throws.
        if (!task.isActionStart() || !hasTask() || !getTask().isActionStart()) {
            m_taskList.add(task);
            task.setChain(m_chainNum);
            long curTime = SystemClock.uptimeMillis();
            // For delayed and AFTER_PREV tasks, time holds the timeout length and is applied when
            // the task starts. For delay 0 it becomes an absolute deadline right away. Example:
            // delay 200 with time 3000 starts at now + 200 and times out 3000 ms after it starts.
            if (delay > 0) {
                task.stateIdle();
                scheduleTask(new RunDelayed(task), curTime + delay);
                task.setTime(time);
            } else if (delay == AudioTasksList.AFTER_PREV) {
                task.stateReadyToRun();
                task.setTime(time);
            } else if (delay == 0) {
                task.setStartTime(curTime);
                setTimeoutState(task, curTime + time);
            } else {
                throw new IllegalStateException("delay = " + delay);
            }
        } else {
            throw new IllegalStateException("Task in stack: "+getTask());
        }
    }

    /**
     * Starts the head task only if it is ready to run, then returns whether any task is still
     * listed.
     */
    public final boolean checkHeadTask() {
        if (hasTask()) {
            AudioDevTask curTask = (AudioDevTask) m_taskList.get(0);
            if (curTask.isReadyToRun()) {
                taskStart(curTask);
            } else if (PRINT_LOG) {
                Log.i(TAG, "checkHeadTask(): not run. current task " + curTask);
            }
            return hasTask();
        }
        return false;
    }

    /**
     * Starts and timeouts already posted for removed tasks stay scheduled; taskStart and
     * taskTimeout find those tasks absent and skip them.
     */
    public final void clearChain(int chain) {
        Iterator iterator = m_taskList.iterator();

        while (iterator.hasNext()) {
            AudioDevTask task = (AudioDevTask) iterator.next();
            if (task.getChain() == chain) {
                iterator.remove();
            }
        }

    }

    public final void clearTaskList() {
        m_taskList.clear();
        // Removes only the runnables posted with this object as token, and restarts chain
        // numbering at 0.
        m_handler.removeCallbacksAndMessages(this);
        m_chainNum = 0;
    }

    public final AudioDevTask getTask() {
        return m_taskList.isEmpty() ? null : (AudioDevTask) m_taskList.get(0);
    }

    public final boolean hasTask() {
        return !m_taskList.isEmpty();
    }

    public final int nextChain() {
        return ++m_chainNum;
    }

    public final AudioDevTask popTask() {
        if (m_taskList.isEmpty()) {
            return null;
        } else {
            AudioDevTask curTask = (AudioDevTask) m_taskList.remove(0);
            if (PRINT_LOG) {
                Log.i(TAG, "Pop task " + curTask);
            }
            return curTask;
        }
    }

    /**
     * Pops only when the head task has the given action; otherwise the list is left unchanged and
     * null is returned.
     */
    public final AudioDevTask popTask(AudioDevTask.Action action) {
        if (!m_taskList.isEmpty() && ((AudioDevTask) m_taskList.get(0)).getAction() == action) {
            return popTask();
        }
        return null;
    }

    public final void removeTasks(AudioDevTask.Action action, int direction) {
        Iterator iterator = m_taskList.iterator();

        while (iterator.hasNext()) {
            AudioDevTask curTask = (AudioDevTask) iterator.next();
            if (curTask.getAction() == action && curTask.getDirection() == direction) {
                iterator.remove();
            }
        }

    }

    protected abstract void onTaskStart(AudioDevTask task);

    protected abstract void onTaskTimeout(AudioDevTask task);

    private void scheduleTask(Runnable runnable, long uptimeMillis) {
        m_handler.postAtTime(runnable, this, uptimeMillis);
    }

    private void setTimeoutState(AudioDevTask task, long deadline) {
        task.stateTimeout();
        task.setTime(deadline);
        scheduleTask(new TaskTimeout(task), deadline);
    }

    /**
     * Called from a delayed start and from checkHeadTask. The task passed in is started wherever
     * it sits in the list. After that, if onTaskStart removed it or it had already timed out, the
     * new head is started as long as it is ready to run.
     */
    private void taskStart(AudioDevTask task) {
        boolean doCheckQueue = false;
        do {
            if (!m_taskList.contains(task)) { // Possible timeout
                doCheckQueue = true;
            } else if (task.isRunning()) {
                // Already running
                doCheckQueue = false;
            } else {
                // Only idle or ready-to-run tasks may start; a task found in timeout state here
                // throws.
                if (!task.isIdle() && !task.isReadyToRun()) {
                    throw new IllegalStateException("Task state " + task.getState());
                }
                task.stateRunning();
                task.setStartTime(SystemClock.uptimeMillis());
                onTaskStart(task);

                if (!m_taskList.contains(task)) {
                    // Task removed while starting, check queue again
                    doCheckQueue = true;
                } else {
                    long timeToLive = task.getTime();
                    // A task still listed after onTaskStart must have a positive lifetime, which
                    // becomes its deadline measured from now.
                    if (timeToLive <= 0) {
                        throw new IllegalStateException("Task without timeout is in queue. Is input: " + task.isInput() + " devId:" + task.getDeviceId());
                    } else {
                        setTimeoutState(task, SystemClock.uptimeMillis() + timeToLive);
                        doCheckQueue = false;
                    }
                }
            }

            if (!doCheckQueue || m_taskList.isEmpty()) {
                return;
            }
            task = (AudioDevTask) m_taskList.get(0);
        }
        while (task.isReadyToRun());

    }

    /**
     * A timeout for a task that was already removed only logs, but the head is still checked so
     * the next ready task can start.
     */
    private void taskTimeout(AudioDevTask task) {
        if (m_taskList.remove(task)) {
            onTaskTimeout(task);
        } else if (PRINT_LOG) {
            Log.i(TAG, "taskTimeout() for absent " + task);
        }
        checkHeadTask();
    }

    private class RunDelayed extends AudioTasksList.RunDelayedBase implements Runnable {

        RunDelayed(AudioDevTask task) {
            super(task);
        }

        public void run() {
            taskStart(task);
        }
    }

    private class TaskTimeout extends AudioTasksList.RunDelayedBase implements Runnable {

        TaskTimeout(AudioDevTask task) {
            super(task);
        }

        public void run() {
            taskTimeout(task);
        }
    }

    /**
     * Holds the task that a posted runnable refers to.
     */
    private class RunDelayedBase {

        public final AudioDevTask task;

        RunDelayedBase(AudioDevTask task) {
            this.task = task;
        }
    }
}
