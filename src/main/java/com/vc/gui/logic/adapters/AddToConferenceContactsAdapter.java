/*
 * Feeds a ListView with contact rows built from MyProfile's contact store. updateContacts fetches
 * and sorts the peers, drops the user's own entry, wraps each remaining peer in a ContactAbRow and
 * swaps the result into rows. It then reports a full invalidation or a plain change, depending on
 * whether the row count or any row's view type differs. getView binds each row's peer id into an
 * AddUserViewHolder without a click listener.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.logic.listview.AddUserViewHolder;
import com.vc.gui.logic.listview.ContactAbRow;
import com.vc.interfaces.ContactRow;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddToConferenceContactsAdapter extends BaseAdapter {

    /**
     * Raw list of ContactRow objects, replaced in place by updateContacts and read by position in
     * getItemViewType and getView.
     */
    private final List rows;
    private LayoutInflater mInflater;

    public AddToConferenceContactsAdapter(Context context) {
        rows = new ArrayList();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Passes the ids of MyProfile's conference interlocutors and the numeric ONLINE status to
     * getImageOfContacts, and returns that result's peer list; callers cast its elements to
     * PeerDescription.
     */
    public static List getAvailableNotInConferenceList() {
        ArrayList ids = MyProfile.getConferenceInterlocutors().getIdList();
        return MyProfile.getContacts().getImageOfContacts(ids, PeerStatus.ONLINE.toInt()).getPeerList();
    }

    public void updateContacts() {
        List contacts = getAvailableNotInConferenceList();
        // Sorting uses the peers' natural ordering, so every element must be Comparable.
        Collections.sort(contacts);

        List rowsTempl = new ArrayList();
        String myId = MyProfile.getMyId();
        for (Object nextObj : contacts) {
            PeerDescription contact = (PeerDescription) nextObj;
            // The user's own id is skipped, compared case-insensitively.
            if (!contact.getId().equalsIgnoreCase(myId))
                rowsTempl.add(new ContactAbRow(contact, "", ""));
        }

        // Decided before rows is overwritten, because it compares the old rows with the new ones.
        boolean needInvalidate = isNeedInvalidateList(rows, rowsTempl);

        rows.clear();
        rows.addAll(rowsTempl);

        // A different shape of rows is reported as invalidated; the same shape is reported as a
        // data change.
        if (needInvalidate) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the sizes differ or any position's view type differs. For example, 3 old
     * rows against 4 new rows gives true without checking types, while two lists of 3 rows with
     * matching types give false. Both lists must hold ContactRow objects.
     */
    private boolean isNeedInvalidateList(List first, List second) {
        boolean needInvalidate = false;
        int firstSize = first.size();
        int secondSize = second.size();

        if (firstSize == secondSize) { // need compare row types
            for (int i = 0; i < first.size(); i++) {
                int firstType = ((ContactRow) first.get(i)).getViewType();
                int secondType = ((ContactRow) second.get(i)).getViewType();

                if (firstType != secondType) {
                    needInvalidate = true;
                    break;
                }
            }
        }
        else needInvalidate = true; // Different sizes
        return needInvalidate;
    }

    public int getItemViewType(int position) {
        return ((ContactRow) rows.get(position)).getViewType();
    }

    public int getViewTypeCount() {
        // BaseAdapter expects every getItemViewType result to lie between 0 and this count minus
        // one.
        return 15;
    }

    public int getCount() {
        return rows.size();
    }

    public Object getItem(int i) {
        // Returns the boxed position, not the row object.
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is expected to carry its AddUserViewHolder as its tag; without one, a
        // new holder is inflated from tc_contact_ab.
        AddUserViewHolder holder = view != null ? (AddUserViewHolder) view.getTag()
                : new AddUserViewHolder(mInflater.inflate(R.layout.tc_contact_ab, viewGroup, false));
        // The holder receives only the peer id and a null click listener.
        holder.initView(((ContactRow) rows.get(i)).getPeerDesc().getId(), null);
        return holder.itemView;
    }
}
