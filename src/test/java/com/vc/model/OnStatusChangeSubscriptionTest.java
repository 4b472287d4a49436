/*
 * Exercises how OnStatusChangeSubscription batches peer status changes. Changes from the engine or
 * from put are collected and delivered later in one EventEndStatusUpdate, or replaced by a full
 * contact reload announced with EventPeerListUpdated. The test subscribes itself to EventBus
 * through its two onEvent methods and records the latest event of each kind. Before each test the
 * SDK is started and logged in against JniMethods.Server. awaitBatch polls the subscription's
 * private scheduled future and lock, so assertions run only after a batch has fully finished.
 */
package com.vc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.vc.TrueConfSDK;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.PeerStatus;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventPeerListUpdated;
import com.vc.jnilib.JniMethods;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OnStatusChangeSubscriptionTest {
    private final OnStatusChangeSubscription subscription = OnStatusChangeSubscription.getInstance();
    /**
     * volatile because these fields are written by event delivery and read by the polling loops
     * below, which need not run on the same thread.
     */
    private volatile EventEndStatusUpdate statusUpdate;
    private volatile EventPeerListUpdated listUpdate;

    public void onEvent(EventEndStatusUpdate event) {
        statusUpdate = event;
    }

    public void onEvent(EventPeerListUpdated event) {
        listUpdate = event;
    }

    @Before
    public void logInAndSubscribe() {
        JniMethods.Server.reset();
        TrueConfSDK.getInstance().start(RuntimeEnvironment.getApplication(), "localhost", false);
        // Idling the main looper runs the start work posted there before the login begins; the
        // second idle does the same for the login.
        shadowOf(Looper.getMainLooper()).idle();
        TrueConfSDK.getInstance().loginAs("user", "user-pw", false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops changes other tests left pending.
        subscription.abandonFromPartialUpdate();
        subscription.forceAllContactsUpdate();
        subscription.subscribe();
        EventBus.getDefault().register(this);
    }

    @After
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
        subscription.unsubscribe();
        // Empties the shared contact list so a reload in one test is not seen by the next.
        MyProfile.getContacts().clear();
        TrueConfSDK.getInstance().stop();
        JniMethods.Server.reset();
    }

    /**
     * The batch ends with an event the main thread handles, which lets the scheduled run go, and
     * with the run leaving the subscription's lock.
     */
    private void awaitBatch() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Keeps waiting while no event has arrived yet or a run is still scheduled, until the
        // 5-second deadline passes. Each pass idles the main looper, so the main-thread work that
        // ends the batch can run.
        while ((statusUpdate == null && listUpdate == null
                || ((AtomicReference) ReflectionHelpers.getField(subscription, "mScheduledFuture")).get() != null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Taking the lock waits out a run that has cleared its future but still holds mLock.
        synchronized (ReflectionHelpers.getField(subscription, "mLock")) {
            // the run has ended
        }
    }

    @Test
    public void engineStatusChangesArriveInOneBatch() throws InterruptedException {
        JniMethods.Server.setStatus("alice", PeerStatus.BUSY);
        JniMethods.Server.setStatus("carol", PeerStatus.ONLINE);
        JniMethods.Server.setStatus("alice", PeerStatus.LOGOFF);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is delivered right away: the three changes wait for the scheduled batch.
        assertNull(statusUpdate);

        awaitBatch();
        HashMap expected = new HashMap();
        expected.put("alice", PeerStatus.LOGOFF.toInt());
        expected.put("carol", PeerStatus.ONLINE.toInt());
        // alice was set twice, BUSY then LOGOFF, and only the later LOGOFF is in the batch, next
        // to carol's ONLINE. A batch this small sends no list reload.
        assertEquals(expected, statusUpdate.getResult());
        assertNull(listUpdate);
    }

    @Test
    public void aChangeArrivingBeforeTheMainThreadSeesTheBatchEndGetsTheNextBatch() throws InterruptedException {
        subscription.put("alice", PeerStatus.BUSY.toInt());
        long deadline = System.currentTimeMillis() + 5000;
        // Waits only for the first batch's event, without idling the main looper, so carol's
        // change can arrive while that batch is still ending.
        while (statusUpdate == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        statusUpdate = null;
        subscription.put("carol", PeerStatus.ONLINE.toInt());
        awaitBatch();
        // alice's change is not sent again: the second batch holds only carol.
        assertEquals(Collections.singletonMap("carol", PeerStatus.ONLINE.toInt()), statusUpdate.getResult());
    }

    @Test
    public void moreThanTenChangesReloadTheWholeList() throws InterruptedException {
        MyProfile.getContacts().clear();
        for (int i = 0; i < 10; i++) {
            subscription.put("peer" + i, PeerStatus.ONLINE.toInt());
        }
        // The eleventh change, carol, pushes the count past ten. The batch becomes a full list
        // reload, and no status map is sent.
        subscription.put("carol", PeerStatus.ONLINE.toInt());
        awaitBatch();
        assertNotNull(listUpdate);
        assertNull(statusUpdate);
        // The reload fills the contact list emptied above again, here to four contacts.
        assertEquals(4, MyProfile.getContacts().size());
    }
}
