/*
 * Checks PeerStorage in a session logged in as "user": the sorted peer list filled at login,
 * status lookups by id, that contact lists already handed out stay unchanged when the storage
 * changes, and conference-interlocutor bookkeeping. Each test logs in before it runs and stops the
 * session after.
 */
package com.vc.data.contacts;

import static org.junit.Assert.assertEquals;

import com.vc.data.enums.PeerStatus;
import com.vc.gui.GuiTestSession;
import com.vc.jnilib.JniMethods;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeerStorageTest {

    @Before
    public void logIn() {
        GuiTestSession.loginAsUser();
    }

    @After
    public void stop() {
        GuiTestSession.stop();
    }

    @Test
    public void peerListIsFilledAtLoginAndAnswersStatuses() {
        PeerStorage contacts = MyProfile.getContacts();
        ArrayList<String> names = new ArrayList<>();
        for (PeerDescription peer : contacts.getSortedImageOfContacts().getPeerList()) {
            names.add(peer.getId());
        }
        assertEquals(Arrays.asList("alice", "bob", "carol", "dave"), names);
        // The status lookup ignores case, so "ALICE" answers alice's status. An id the storage
        // lacks answers INVALID.
        assertEquals(PeerStatus.ONLINE.toInt(), contacts.getPeerStatus("ALICE"));

        // A status change is visible right away, without idling the looper.
        JniMethods.Server.setStatus("carol", PeerStatus.ONLINE);
        assertEquals(PeerStatus.ONLINE.toInt(), contacts.getPeerStatus("carol"));
        assertEquals(PeerStatus.INVALID.toInt(), contacts.getPeerStatus("nobody"));
    }

    @Test
    public void addingAndDeletingLeaveAListBeingReadAsItWas() {
        PeerStorage contacts = MyProfile.getContacts();
        // getContactList returns a separate list. Adding "erin" once per peer leaves read at 4
        // while the storage grows to 8, so each repeated add of the same id is counted.
        ArrayList<PeerDescription> read = contacts.getContactList();
        for (PeerDescription peer : read) {
            contacts.addNewPeer("erin");
        }
        assertEquals(4, read.size());
        assertEquals(8, contacts.size());
        read = contacts.getContactList();
        // Deleting every peer while looping over a fresh list empties the storage, while that list
        // keeps all 8 entries and the loop does not throw.
        for (PeerDescription peer : read) {
            contacts.delete(peer.getId());
        }
        assertEquals(8, read.size());
        assertEquals(0, contacts.size());
    }

    @Test
    public void conferenceInterlocutorsKeepOnlyReachablePeers() {
        PeerStorage contacts = MyProfile.getContacts();
        // Adding alice a second time is ignored; the order of first addition is kept.
        contacts.addConferenceInterlocutor("alice");
        contacts.addConferenceInterlocutor("carol");
        contacts.addConferenceInterlocutor("alice");
        assertEquals(Arrays.asList("alice", "carol"), MyProfile.getConferenceInterlocutors().getIdList());

        // updateConferenceInterlocutors keeps only alice here and drops carol. It returns the kept
        // ids and also stores them.
        assertEquals(Arrays.asList("alice"), contacts.updateConferenceInterlocutors());
        assertEquals(Arrays.asList("alice"), MyProfile.getConferenceInterlocutors().getIdList());
        contacts.clearConferenceInterlocutors();
        assertEquals(0, MyProfile.getConferenceInterlocutors().getIdList().size());
    }
}
