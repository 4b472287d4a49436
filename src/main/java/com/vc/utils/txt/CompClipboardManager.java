package com.vc.utils.txt;

import android.content.Context;

/**
 * Clipboard access that hides the platform's clipboard API.
 */
public abstract class CompClipboardManager {

	/**
	 * Puts plain text with a user-visible label on the clipboard.
	 */
	public abstract void setText(Context context, CharSequence label, CharSequence text);

	/**
	 * The text on the clipboard, or null when it holds none.
	 */
	public abstract String getText(Context context);
}
