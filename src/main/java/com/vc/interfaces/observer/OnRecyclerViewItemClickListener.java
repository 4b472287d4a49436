package com.vc.interfaces.observer;

import android.view.View;

/**
 * Clicks on a RecyclerView item.
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClicked(View v, int position, long id);
    /**
     * Returns true when the long click was handled.
     */
    boolean onItemLongClicked(View v, int position, long id);
}
