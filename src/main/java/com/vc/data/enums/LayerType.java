package com.vc.data.enums;

import android.view.View;

/**
 * Layer types of a View.
 */
public enum LayerType {
	NONE (View.LAYER_TYPE_NONE),
	SOFTWARE (View.LAYER_TYPE_SOFTWARE),
	HARDWARE (View.LAYER_TYPE_HARDWARE);

	private final int id;

	LayerType(int id) {
		this.id = id;
	}

	/**
	 * @return the View.LAYER_TYPE_* value
	 */
	public int getId() {
		return id;
	}
}
