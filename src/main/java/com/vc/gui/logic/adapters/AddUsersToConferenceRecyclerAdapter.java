/*
 * Backs a RecyclerView of online contacts that works in one of two click modes. updateContacts
 * builds rows from ContactsManager's online contacts and keeps a map from peer id to row index. It
 * also refills selected from the current conference interlocutors, and onBindViewHolder highlights
 * the rows whose id is in selected. setItemClickBehavior must run before binding and picks one of
 * two listeners: one invites the clicked peer, the other toggles the peer in MyProfile's
 * conference interlocutors. updateStatuses removes the row of a peer that is no longer online and
 * rebuilds the whole list when a peer comes online.
 */
package com.vc.gui.logic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.logic.listview.AddUserViewHolder;
import com.vc.gui.logic.listview.ContactAbRow;
import com.vc.interfaces.ContactHolder;
import com.vc.interfaces.ContactRow;
import com.vc.interfaces.observer.OnRecyclerViewItemClickListener;
import com.vc.utils.contacts.ContactsManager;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddUsersToConferenceRecyclerAdapter extends RecyclerView.Adapter<AddUserViewHolder> {
    /**
     * These are the values setItemClickBehavior accepts; any other value leaves the current
     * listener unchanged.
     */
    public static final int FULL_SCREEN_CLICK_BEHAVIOR = 1;
    public static final int SMALL_SCREEN_CLICK_BEHAVIOR = 2;

    private static final String TAG = "AddUsersToConferenceRecyclerAdapter";

    private final List<ContactRow> rows = new ArrayList<ContactRow>();
    private OnRecyclerViewItemClickListener mItemClickListener;
    private RecyclerView mRecyclerView;
    /**
     * lastPosition, lastPeerClickTime and lastTag drive the 500 ms repeat-click filter.
     * lastPeerClickTime is shared by both listeners, so a click in either mode restarts the
     * window.
     */
    private int lastPosition = -1;
    private long lastPeerClickTime;
    private Object lastTag;

    private final OnRecyclerViewItemClickListener onSmallScreenItemClickListener = new OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClicked(View v, int position, long id) {
            final Object tag = v.getTag();
            if (tag == null) {
                return;
            }

            final long curr = System.currentTimeMillis();
            // lastPeerClickTime starts at 0, so the first click always passes here and
            // lastTag.equals is never reached while lastTag is still null.
            boolean timeIntervalLong = curr - lastPeerClickTime > 500;
            // A click is acted on when more than 500 ms have passed or its tag differs from the
            // previous click's tag.
            if (timeIntervalLong || !lastTag.equals(tag)) {
                if (tag instanceof ContactHolder) {
                    final ContactHolder holder = (ContactHolder) tag;
                    switch (holder.getViewType()) {
                        case ContactAbRow.VIEW_TYPE:
                            // Only rows of ContactAbRow's view type send an invite through the JNI
                            // manager.
                            App.getManagers().getAppLogic().getJniManager().InvitePeer(holder.getContactId());
                            break;
                        default:
                            break;
                    }
                }
            }

            // Stored even for filtered clicks, so a run of rapid clicks on the same tag keeps
            // being ignored.
            lastTag = tag;
            lastPeerClickTime = curr;
        }

        @Override
        public boolean onItemLongClicked(View v, int position, long id) {
            return true;
        }
    };
    /**
     * Ids of the highlighted contacts. The full-screen listener keeps this list in step with
     * MyProfile's conference interlocutors, and updateContacts rebuilds it from them.
     */
    private List selected = new ArrayList<String>();

    private final OnRecyclerViewItemClickListener onFullScreenItemClickListener = new OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClicked(View v, int position, long id) {
            final long curr = System.currentTimeMillis();
            boolean timeIntervalLong = curr - lastPeerClickTime > 500;
            // Example: clicks on position 3 at 1000 ms and 1300 ms toggle it only once, while a
            // click on position 4 at 1300 ms would toggle because the position differs.
            boolean differentItems = position != lastPosition;
            if (timeIntervalLong || differentItems) {

                /*
                * select/unselect current item:
                * on selected item: add to conference interlocutors list and highlight
                * */
                if (v.getTag() instanceof AddUserViewHolder &&
                        !selected.contains(((AddUserViewHolder) v.getTag()).getContactId())) {
                    // Membership is checked with the holder's contact id, while the interlocutor
                    // list is updated with the id at the clicked adapter position.
                    MyProfile.getContacts().addConferenceInterlocutor(getContactId(position));
                    selected.add(((AddUserViewHolder) v.getTag()).getContactId());
                    ((AddUserViewHolder) v.getTag()).highlightItem();
                } else {
                    MyProfile.getContacts().removeConferenceInterlocutor(getContactId(position));
                    selected.remove(((AddUserViewHolder) v.getTag()).getContactId());
                    ((AddUserViewHolder) v.getTag()).unhighlightItem();
                }

            }
            // The time is updated for ignored clicks too, so after clicks at 1000 and 1300 ms a
            // third click at 1700 ms is also ignored, because only 400 ms have passed.
            lastPosition = position;
            lastPeerClickTime = curr;
        }

        @Override
        public boolean onItemLongClicked(View v, int position, long id) {
            return true;
        }
    };
    /**
     * Maps each peer id to its index in rows; updateStatus relies on this map matching rows
     * exactly.
     */
    private Map<String, Integer> mRowPositions = new HashMap<String, Integer>();

    public AddUsersToConferenceRecyclerAdapter() {
        super();
        // Rows and the selection are filled at construction, before any click listener is set.
        updateContacts(); // fill data
    }

    public List getSelected() {
        return selected;
    }

    public static List getAvailableInConferenceList() {
        List ids = MyProfile.getContacts().updateConferenceInterlocutors();
        return MyProfile.getContacts().getImageOfContactsIn(ids,
                PeerStatus.ONLINE.toInt()).getPeerList();
    }

    /*
    * On create new view holder
    * */
    @Override
    public AddUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tc_contact_ab,
                viewGroup, false);
        return new AddUserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddUserViewHolder viewHolder, int position) {
        if (mItemClickListener == null) {
            // Binding before setItemClickBehavior has been called with 1 or 2 throws here.
            throw new IllegalArgumentException("At first You must invoke  setItemClickListener()");
        }
        viewHolder.initView(rows.get(position).getPeerDesc().getId(), mItemClickListener);

        // The highlight is reapplied on every bind because holders are recycled across positions.
        if (selected.contains(viewHolder.getContactId()))
            viewHolder.highlightItem();
        else viewHolder.unhighlightItem();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setItemClickBehavior(int type) {
        switch (type) {
            case FULL_SCREEN_CLICK_BEHAVIOR:
                mItemClickListener = onFullScreenItemClickListener;
                break;
            case SMALL_SCREEN_CLICK_BEHAVIOR:
                mItemClickListener = onSmallScreenItemClickListener;
                break;
        }
    }

    public void updateContacts() {
        final List contacts = ContactsManager.getAvailableOnline();
        // Sorting needs Comparable elements; the map below records positions in sorted order.
        Collections.sort(contacts);

        final List<ContactRow> rowsTempl = new ArrayList<ContactRow>();
        final String myId = MyProfile.getMyId();
        int count = 0;
        // Positions are rebuilt from scratch and count only the rows kept after the own-id filter,
        // so each index matches rowsTempl.
        mRowPositions.clear();
        for (Object nextObj : contacts) {
            final PeerDescription contact = (PeerDescription) nextObj;

            if (!contact.getId().equalsIgnoreCase(myId)) {
                rowsTempl.add(new ContactAbRow(contact, "", ""));
                mRowPositions.put(contact.getId(), count);
                count++;
            }
        }

        final List<PeerDescription> inList = getAvailableInConferenceList();
        // selected is replaced, so any highlight not backed by the interlocutor list is dropped.
        selected.clear();
        for (int i = 0; i < inList.size(); i++) {
            selected.add(inList.get(i).getId());
        }

        rows.clear();
        rows.addAll(rowsTempl);
        notifyDataSetChanged();
    }

    public void updateStatuses(HashMap peers) {
        Iterator peerIterator = peers.entrySet().iterator();
        while (peerIterator.hasNext()) {
            Map.Entry peer = (Map.Entry) peerIterator.next();
            String peerId = (String) peer.getKey();
            // Each value must be an Integer; the cast unboxes it and fails on any other type or on
            // null.
            int peerStatus = (int) peer.getValue();
            updateStatus(peerId, peerStatus);
        }
    }

    private void updateStatus(String peerId, int peerStatus) {
        // Any status other than ONLINE removes the peer's row. ONLINE calls updateContacts, which
        // places the peer's row at its sorted position.
        if (peerStatus != PeerStatus.ONLINE.toInt()) {
            if (mRowPositions.size() > 0) {
                final Integer mappedPosition = mRowPositions.get(peerId);
                if (mappedPosition == null) {
                    return; // peer is not shown in this list
                }
                final int position = mappedPosition;

                // Example: rows A, B and C sit at 0, 1 and 2. When B goes offline, row 1 is
                // removed, C's map entry drops from 2 to 1, and notifyItemRemoved(1) is sent.
                if (position >= 0 && position < getItemCount()) {
                    rows.remove(position);
                    mRowPositions.remove(peerId);
                    // The rows below moved up by one.
                    for (Map.Entry<String, Integer> entry : mRowPositions.entrySet()) {
                        if (entry.getValue() > position) entry.setValue(entry.getValue() - 1);
                    }
                    notifyItemRemoved(position);
                }
            }
        } else {
            updateContacts();
        }
    }

    public String getContactId(int position) {
        // Throws IndexOutOfBoundsException for a position outside rows.
        return rows.get(position).getPeerDesc().getId();
    }
}
