package com.vc.utils.txt;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Built on the ClipData clipboard API, which exists from API level 11.
 */
@TargetApi(11)
public class ClipboardManager11 extends CompClipboardManager{

	@Override
	public void setText(Context context, CharSequence label, CharSequence text) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		//Creates a new text clip to put on the clipboard
		ClipData clip = ClipData.newPlainText(label, text);
		//Set the clipboard's primary clip.
		clipboard.setPrimaryClip(clip);
	}

	@Override
	public String getText(Context context) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		if(clip==null) return null;
		if(clip.getItemCount()>0){
			// Items holding a URI or an intent have no text
			CharSequence text = clip.getItemAt(clip.getItemCount()-1).getText();
			return text == null ? null : text.toString();
		}
		return null;
	}

}
