/*
 * Checks the recycler adapter for inviting users: which rows it lists, its two click behaviours,
 * and how status changes and rebuilds remove rows. The session logs in with "bob" and "carol" as
 * arguments, and every test lays the list out at 480 by 800 pixels with a linear layout manager.
 * The helpers read row ids back through getContactId and send a single LOGOFF status through
 * updateStatuses, the same path the adapter uses for real status changes.
 */
package com.vc.gui.logic.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.TrueConfSDK;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.GuiTestSession;
import com.vc.jnilib.JniMethods;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddUsersToConferenceRecyclerAdapterTest {

    private ActivityController<Activity> activity;
    private RecyclerView list;
    private AddUsersToConferenceRecyclerAdapter adapter;

    @Before
    public void setUp() {
        GuiTestSession.loginAsUser("bob", "carol");
        activity = Robolectric.buildActivity(Activity.class).setup();
        list = new RecyclerView(activity.get());
        list.setLayoutManager(new LinearLayoutManager(activity.get()));
        activity.get().setContentView(list);
        adapter = new AddUsersToConferenceRecyclerAdapter();
    }

    @After
    public void tearDown() {
        activity.destroy();
        GuiTestSession.stop();
    }

    /**
     * The click behaviour is set before the adapter is attached; the measure and layout pass then
     * creates the view holders that row() looks up.
     */
    private void show(int clickBehavior) {
        adapter.setItemClickBehavior(clickBehavior);
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * This works only after show, and only for rows that were laid out within the 800 pixel
     * height; for any other position the holder lookup finds nothing.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> rows() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getContactId(i));
        }
        return ids;
    }

    /**
     * One-entry map from peer id to the integer code of LOGOFF, the form in which updateStatuses
     * receives changes.
     */
    private void goOffline(String peer) {
        HashMap<String, Integer> statuses = new HashMap<>();
        statuses.put(peer, PeerStatus.LOGOFF.toInt());
        adapter.updateStatuses(statuses);
    }

    @Test
    public void listsTheOnlineContactsAndAClickInvitesThePeer() {
        assertTrue(TrueConfSDK.getInstance().joinConf("team"));
        GuiTestSession.idle();
        show(AddUsersToConferenceRecyclerAdapter.SMALL_SCREEN_CLICK_BEHAVIOR);

        assertEquals(List.of("alice", "bob", "carol"), rows());
        assertEquals("Bob", ((TextView) row(1).findViewById(R.id.contactName)).getText().toString());

        row(1).performClick();
        assertEquals(List.of("bob"), JniMethods.Server.getInvitedPeers());
    }

    @Test
    public void fullScreenClicksToggleThePeerInTheConferenceList() {
        // Full-screen clicks toggle membership: rows 0 and 2 add "alice" and "carol" in click
        // order. The third click, again on row 0, comes after a click on row 2, so the same-row
        // guard tested below does not catch it, and it removes "alice" from both the interlocutor
        // list and the selection.
        show(AddUsersToConferenceRecyclerAdapter.FULL_SCREEN_CLICK_BEHAVIOR);

        row(0).performClick();
        row(2).performClick();
        assertEquals(List.of("alice", "carol"), MyProfile.getConferenceInterlocutors().getIdList());
        assertEquals(List.of("alice", "carol"), adapter.getSelected());

        row(0).performClick();
        assertEquals(List.of("carol"), MyProfile.getConferenceInterlocutors().getIdList());
        assertEquals(List.of("carol"), adapter.getSelected());
    }

    @Test
    public void aClickWithinHalfASecondOnTheSameRowIsIgnored() {
        // Two clicks on row 0 straight after each other select "alice" once, because the second
        // click falls inside the guard for the same row.
        show(AddUsersToConferenceRecyclerAdapter.FULL_SCREEN_CLICK_BEHAVIOR);

        row(0).performClick();
        row(0).performClick();
        assertEquals(List.of("alice"), adapter.getSelected());
    }

    @Test
    public void peersGoingOfflineRemoveTheirOwnRows() {
        goOffline("alice");
        goOffline("carol");
        assertEquals(List.of("bob"), rows());

        goOffline("alice");
        assertEquals(List.of("bob"), rows());
    }

    @Test
    public void aRebuildForgetsPeersNoLongerListed() {
        JniMethods.Server.setStatus("bob", PeerStatus.LOGOFF);
        MyProfile.getContacts().update();
        adapter.updateContacts();
        assertEquals(List.of("alice", "carol"), rows());

        goOffline("bob");
        assertEquals(List.of("alice", "carol"), rows());
    }
}
