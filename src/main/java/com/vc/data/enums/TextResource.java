package com.vc.data.enums;

import com.vc.videochat.R;

/**
 * Texts handed to the engine for its in-call controls: the engine knows each by the id of its
 * control, the same id as the control's ImageResource; the app keeps it as a string resource.
 */
public enum TextResource {
	CHAT (1, R.string.btn_chat);

	private final int id;
	private final int resId;

	TextResource(int id, int resId) {
		this.id = id;
		this.resId = resId;
	}

	/**
	 * @return the id the engine knows the text by
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the string resource
	 */
	public int getResId() {
		return resId;
	}
}
