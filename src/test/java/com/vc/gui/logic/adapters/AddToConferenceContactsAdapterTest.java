/*
 * Checks that the adapter for adding people to a conference leaves out a contact who is already in
 * the conference. The session logs in with "carol" as argument and "alice" is added as a
 * conference interlocutor; after the adapter is filled and the list is laid out, the list must
 * hold exactly one row, named "Carol".
 */
package com.vc.gui.logic.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vc.data.contacts.MyProfile;
import com.vc.gui.GuiTestSession;
import com.vc.videochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddToConferenceContactsAdapterTest {

    private ActivityController<Activity> activity;

    @Before
    public void setUp() {
        GuiTestSession.loginAsUser("carol");
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        activity.destroy();
        GuiTestSession.stop();
    }

    @Test
    public void listsTheOnlineContactsNotInTheConference() {
        MyProfile.getContacts().addConferenceInterlocutor("alice");
        ListView list = new ListView(activity.get());
        activity.get().setContentView(list);
        AddToConferenceContactsAdapter adapter = new AddToConferenceContactsAdapter(activity.get());
        // The adapter is attached before updateContacts, so the list is notified when the contacts
        // are rebuilt.
        list.setAdapter(adapter);

        adapter.updateContacts();
        // A ListView only creates its child rows during layout, so without this measure and layout
        // pass getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(1, list.getChildCount());
        assertEquals("Carol", ((TextView) list.getChildAt(0).findViewById(R.id.contactName)).getText().toString());
    }
}
