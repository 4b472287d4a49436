/*
 * Checks the call-history database manager after starting the SDK without a login: calls are
 * recorded, counted by peer and row kind, listed as missed peers, marked read and cleared. The
 * server is reset before and after each test so no history or status carries over.
 */
package com.vc.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.jnilib.JniMethods;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallsHistoryDatabaseManagerTest {
    private ICallHistoryDatabaseManager calls;

    @Before
    public void start() {
        JniMethods.Server.reset();
        Context context = RuntimeEnvironment.getApplication();
        TrueConfSDK.getInstance().start(context, "localhost", false);
        shadowOf(Looper.getMainLooper()).idle();
        calls = App.getManagers().getData().getCallDbManager();
    }

    @After
    public void stop() {
        TrueConfSDK.getInstance().stop();
        JniMethods.Server.reset();
    }

    @Test
    public void recordsCallsAndReadsTheHistory() {
        // Of the four calls, the three passed true are alice's two and carol's one, and they make
        // up the MISSED count of 3. The third call spells the peer id "Alice".
        calls.addCall(CallTypes.INCOMING, "alice", "Alice", "alice", 1000, true);
        calls.addCall(CallTypes.OUTGOING, "bob", "Bob", "bob", 2000, false);
        calls.addCall(CallTypes.INCOMING, "Alice", "Alice", "alice", 3000, true);
        calls.addCall(CallTypes.INCOMING, "carol", "Carol", "carol", 4000, true);

        // The (String[]) cast selects the overload taking selection arguments. With no filter all
        // 4 rows count.
        assertEquals(4, calls.getCallsHistoryCount(null, (String[]) null));
        // Peer matching ignores case, so "Alice" and "alice" together give 2 missed calls.
        assertEquals(2, calls.getCallsHistoryCount("alice", null, CallHistoryRow.MISSED));
        assertEquals(3, calls.getCallsHistoryCount(null, null, CallHistoryRow.MISSED));
        assertEquals(1, calls.getCallsHistoryCount("bob", null, CallHistoryRow.ALL));
        // Missed peers come newest first and once per peer regardless of case. They keep the
        // spelling of the newest row, so alice appears as "Alice".
        assertEquals(Arrays.asList("carol", "Alice"), calls.getMissedPeers(null));

        // The newest row is carol's incoming call, and call_type is stored as the enum name.
        Cursor newest = calls.getCallsHistoryRow(new String[]{"peer_id", "call_type"}, null, null, 0);
        assertTrue(newest.moveToFirst());
        assertEquals("carol", newest.getString(0));
        assertEquals(CallTypes.INCOMING.name(), newest.getString(1));
        newest.close();

        // Clearing alice's missed calls removes her from the missed peers, but the MISSED count
        // stays 3, so her rows still count as missed calls.
        calls.clearMissedFromUser("ALICE");
        assertEquals(Arrays.asList("carol"), calls.getMissedPeers(null));
        assertEquals(3, calls.getCallsHistoryCount(null, null, CallHistoryRow.MISSED));
        calls.markAllCallsAsReaded();
        assertEquals(0, calls.getMissedPeers(null).size());

        // Both of alice's rows go, including the one spelled "Alice", leaving bob's and carol's.
        calls.clearUserCallHistory("alice");
        assertEquals(2, calls.getCallsHistoryCount(null, (String[]) null));
        calls.clearAllUsersCallHistory();
        assertEquals(0, calls.getCallsHistoryCount(null, (String[]) null));
    }
}
