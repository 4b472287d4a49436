package com.vc.data.enums;

import com.vc.videochat.R;

/**
 * Images handed to the engine for its in-call controls: the engine knows each by its id, the app
 * keeps it as a drawable.
 */
public enum ImageResource {
	HANGUP (0, R.drawable.tc_ic_action_btn_reject),
	CHAT (1, R.drawable.tc_ic_action_btn_chat);

	private final int id;
	private final int resId;

	ImageResource(int id, int resId) {
		this.id = id;
		this.resId = resId;
	}

	/**
	 * @return the id the engine knows the image by
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the drawable resource
	 */
	public int getResId() {
		return resId;
	}
}
