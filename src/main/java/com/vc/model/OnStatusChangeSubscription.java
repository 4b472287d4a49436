/*
 * Collects peer status changes and hands them on in batches over EventBus. put records the latest
 * status per peer in a map guarded by mLock. While subscribed, the first put with no run pending
 * schedules updateData 2 seconds later on a single-thread executor, so changes in that window are
 * merged. updateData swaps in a fresh map and analyzes the snapshot. Up to 10 changes, or any
 * number in partial-update mode, are posted as EventEndStatusUpdate; more cause a full contact
 * list reload and EventPeerListUpdated. subscribe must be called for anything to be sent, and it
 * flushes changes queued while unsubscribed.
 */
package com.vc.model;

import android.util.Log;

import com.vc.data.contacts.MyProfile;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventPeerListUpdated;
import com.vc.intent.EventScheduledFutureCompleted;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class OnStatusChangeSubscription {


    /**
     * Logging is off unless this is true; it defaults to false.
     */
    private static boolean printLogs;

    private static final int POSTPONED_TASK_DELAY = 2000;
    private static final int STATUSES_MAX_CAPACITY = 10;
    private static final String TAG = "OnStatusChangeSubscription";

    /**
     * Static, so the mode is shared. When true, put drops peers outside the address book, and
     * analyze never reloads all contacts.
     */
    private static AtomicBoolean sPreferPartialUpdate = new AtomicBoolean(false);
    /**
     * Maps peerId to its latest status; a second put for the same peer overwrites the first.
     */
    private AtomicReference<HashMap<String, Integer>> mStatusesForUpdate = new AtomicReference<>(new HashMap<String, Integer>());
    private final Object mLock = new Object();
    private AtomicBoolean mSubscribed = new AtomicBoolean(false);

    /**
     * A single thread, so two scheduled runs never execute at the same time.
     */
    private ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Non-null while a run is pending. It is cleared by cancelPostponedTask, at the end of
     * updateData, and again in onEventMainThread.
     */
    private AtomicReference<ScheduledFuture> mScheduledFuture = new AtomicReference<>(null);
    private Runnable mPostponedTask = this::updateData;

    private static class SingletonHolder {
        public static final OnStatusChangeSubscription INSTANCE = new OnStatusChangeSubscription();
    }

    public static OnStatusChangeSubscription getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private OnStatusChangeSubscription() {
    }

    public void put(String peerId, Integer statusType) {
        if (isPreferedPartialUpdate() && !isAcceptable(peerId)) {
            log("contact is not acceptable");
            return;
        }
        synchronized (mLock) {
            if (mStatusesForUpdate.get() == null) {
                prepareMainMap();
            }
            mStatusesForUpdate.get().put(peerId, statusType);

            // While unsubscribed, the status stays queued for subscribe to flush. While a run is
            // pending, that run picks it up, so a burst of puts within 2 seconds leads to a single
            // run.
            if (!mSubscribed.get() || wasTaskPostponed()) {
                return;
            }

            scheduleTask(POSTPONED_TASK_DELAY);
        }
    }


    /**
     * The flag is set before any flush so updateData does not return early. Queued statuses are
     * then sent with no delay.
     */
    public void subscribe() {
        mSubscribed.set(true);
        EventBus.getDefault().register(this);
        log("subscribed");
        performContactsSyncIfNeed();
    }

    public void unsubscribe() {
        // cancel(true) also interrupts a run already in progress; queued statuses stay in the map
        // for the next subscribe.
        if (wasTaskPostponed()) {
            cancelPostponedTask();
        }
        mSubscribed.set(false);
        EventBus.getDefault().unregister(this);
        log("unsubscribe");

    }

    /**
     * Discards the queued statuses and reloads every contact on the calling thread, holding the
     * lock so no scheduled run interleaves.
     */
    public void forceAllContactsUpdate() {
        if (isPreferedPartialUpdate()) {
            log("prefered partial update, all contacts update is unavailable");
            return;
        }
        synchronized (mLock) {
            if (wasTaskPostponed()) {
                cancelPostponedTask();
            }
            prepareMainMap();
            updateAllContacts();
        }
    }

    /**
     * Switches to partial mode first, so the flush below posts statuses even when there are more
     * than 10. It runs on the caller's thread and does nothing while unsubscribed.
     */
    public void forcePartialUpdate() {
        log("forced partial update");
        sPreferPartialUpdate.set(true);
        updateData();

    }

    public void abandonFromPartialUpdate()
    {
        log("partial update abandoned");
        sPreferPartialUpdate.set(false);
    }

    private boolean isPreferedPartialUpdate() {
        return sPreferPartialUpdate.get();
    }

    private void prepareMainMap() {
        mStatusesForUpdate.set(new HashMap<String, Integer>());
    }


    /**
     * Runs on the executor thread or, through forcePartialUpdate, on the caller's thread.
     */
    private void updateData() {

        if (!mSubscribed.get() || mStatusesForUpdate.get() == null) {
            log("Subscription is cancelled or StatusesForUpdate = null, can't getInstance task execution");
            return;
        }
        synchronized (mLock) {
            // Copies the map before replacing it, so puts made during analyze go into the next
            // batch rather than this one.
            HashMap<String, Integer> toAnalyze = new HashMap<>(mStatusesForUpdate.get());
            prepareMainMap();
            analyze(toAnalyze);
            // Handled on the main thread, where the future reference is cleared again. It is
            // cleared here already, so a put after this run schedules the next one.
            EventBus.getDefault().post(new EventScheduledFutureCompleted());
            resetReferenceOfTheScheduledFuture();
        }
    }

    private static void analyze(HashMap<String, Integer> toAnalyze) {
        if (toAnalyze == null) {
            log("updates is NULL");
            return;
        }
        int updatesSize = toAnalyze.size();
        log("updates size = " + updatesSize);
        if (updatesSize == 0) {
            return;
        }
        // For example, 10 queued changes are posted individually, while 11 trigger a full reload
        // unless partial mode is on.
        if (sPreferPartialUpdate.get() || updatesSize <= STATUSES_MAX_CAPACITY) {
            updateStatuses(toAnalyze);
        } else {
            updateAllContacts();
        }
    }

    private static void updateAllContacts() {
        log("updating all contacts");
        // The event carries null and is posted only after fillContactsList has refreshed the
        // contact list.
        EventPeerListUpdated eventPeerListUpdated = new EventPeerListUpdated(null);
        MyProfile.getContacts().fillContactsList();
        EventBus.getDefault().post(eventPeerListUpdated);
    }

    private static void updateStatuses(HashMap<String, Integer> toAnalyze) {
        log("updating appropriate statuses");
        EventBus.getDefault().post(new EventEndStatusUpdate(toAnalyze));
    }

    private static boolean isAcceptable(String peerId) {
        return MyProfile.getContacts().isInAb(peerId);
    }


    /**
     * Nothing to flush when no statuses were queued while unsubscribed.
     */
    private void performContactsSyncIfNeed() {
        if (mStatusesForUpdate.get() == null || mStatusesForUpdate.get().isEmpty()) {
            return;
        }
        log("performing contacts sync after subscribing");
        scheduleTask(0);

    }

    /**
     * Replaces any stored future reference. A delay of 0 runs the task as soon as the executor
     * thread is free.
     */
    private void scheduleTask(int delay) {
        log("postpone update data task");
        mScheduledFuture.set(mExecutor.schedule(mPostponedTask, delay, TimeUnit.MILLISECONDS));
    }

    private boolean wasTaskPostponed() {
        return mScheduledFuture.get() != null;
    }

    private void cancelPostponedTask() {
        if (mScheduledFuture.get() == null) {
            log("scheduled future is NULL");
            return;
        }
        log("cancelling postponed task");
        mScheduledFuture.get().cancel(true);
        resetReferenceOfTheScheduledFuture();
    }

    private void resetReferenceOfTheScheduledFuture() {
        mScheduledFuture.set(null);
    }

    private static void log(String message) {
        if (printLogs) {
            Log.i(TAG, message);
        }
    }

    /**
     * EventBus calls this on the main thread after each updateData run, because this object is
     * registered in subscribe.
     */
    public void onEventMainThread(EventScheduledFutureCompleted event) {
        resetReferenceOfTheScheduledFuture();
    }


}
