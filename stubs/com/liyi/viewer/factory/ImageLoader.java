// Stand-in for the liyi ImageViewer library, which no registry serves: the interface that the
// app's callable wrappers implement, with its called members only.
package com.liyi.viewer.factory;

import android.widget.ImageView;

public interface ImageLoader {
	void displayImage(int position, Object source, ImageView view);
}
