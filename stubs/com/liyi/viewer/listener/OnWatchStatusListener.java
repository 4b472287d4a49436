// Stand-in for the liyi ImageViewer library, which no registry serves: the interface that the
// app's callable wrappers implement, with its called members only.
package com.liyi.viewer.listener;

import android.widget.ImageView;

public interface OnWatchStatusListener {
	void onWatchStart(int state, int position, ImageView view);

	void onWatchDragging(ImageView view);

	void onWatchReset(int state, ImageView view);

	void onWatchEnd(int state);
}
