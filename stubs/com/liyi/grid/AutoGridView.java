// Stand-in for the liyi AutoGridView library, which no registry serves: only the nested listener
// interface that the app's callable wrapper implements.
package com.liyi.grid;

import android.view.View;

public class AutoGridView {
	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}
}
