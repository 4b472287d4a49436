// Stand-in for the liyi ImageViewer library, which no registry serves: the interface that the
// app's callable wrappers implement, with its called members only.
package com.liyi.viewer.listener;

import android.widget.ImageView;

public interface OnImageChangedListener {
	void onImageSelected(int position, ImageView view);
}
