package com.vc.gui.logic.listview;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.app.App;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.ContactHolder;
import com.vc.interfaces.observer.OnRecyclerViewItemClickListener;
import com.vc.videochat.R;

/**
 * A tc_contact_ab row: the contact's avatar and display name. The row view carries the holder as
 * its tag.
 */
public class AddUserViewHolder extends RecyclerView.ViewHolder implements ContactHolder {

    private final AvatarView mAvatar;
    private final TextView mName;
    private String mContactId;

    public AddUserViewHolder(View itemView) {
        super(itemView);
        mAvatar = itemView.findViewById(R.id.contactAvatar);
        mName = itemView.findViewById(R.id.contactName);
    }

    /**
     * Shows the contact and passes clicks on the row to the listener with the row's adapter
     * position; a null listener leaves the row's clicks to its list.
     */
    public void initView(String contactId, final OnRecyclerViewItemClickListener listener) {
        mContactId = contactId;
        itemView.setTag(this);
        mName.setText(App.getManagers().getAppLogic().getJniManager().GetDisplayName(contactId));
        mAvatar.setPeerId(contactId);
        if (listener != null) {
            itemView.setOnClickListener(v -> listener.onItemClicked(v, getAdapterPosition(), getItemId()));
            itemView.setOnLongClickListener(v -> listener.onItemLongClicked(v, getAdapterPosition(), getItemId()));
        }
    }

    @Override
    public int getViewType() {
        return ContactAbRow.VIEW_TYPE;
    }

    @Override
    public String getContactId() {
        return mContactId;
    }

    public void highlightItem() {
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.MainPressedColor));
    }

    public void unhighlightItem() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }
}
