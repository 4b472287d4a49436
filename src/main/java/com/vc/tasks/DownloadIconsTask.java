/*
 * Downloads icon images in the background: each WebIcon's url is fetched with its stored modified
 * date and a 100 KB limit, decoded into a bitmap, and stamped with the returned date. The same
 * WebIcon objects go back to the listener as a list, or onFailed is called if any request throws.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.vc.data.WebIcon;
import com.vc.data.struct.DatedData;
import com.vc.interfaces.observer.OnSocialIconsReceivedListener;
import com.vc.utils.network.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask to download icons of social networks and invitations Max file size
 * - 100 kilobytes
 */
public class DownloadIconsTask extends AsyncTask<WebIcon, Void, List> {
    public static final int MAX_ICON_SIZE = 100 * 1024;
    private OnSocialIconsReceivedListener listener;

    public DownloadIconsTask(OnSocialIconsReceivedListener listener) {
	setSocialIconsReceivedListener(listener);
    }

    public void setSocialIconsReceivedListener(OnSocialIconsReceivedListener listener) {
	this.listener = listener;
    }

    @Override
    protected List doInBackground(WebIcon... params) {
	try {
	    for (int i = 0; i < params.length; i++) {
		WebIcon datedIcon = params[i];
		DatedData datedData = HttpUtils.executeDatedDataHttpRequest(datedIcon.url, datedIcon.getModifedDate(),
			MAX_ICON_SIZE);
		if (isCancelled()) {
		    break;
		}
		// Icons whose request yields no data are left unchanged but still appear in the result
		// list.
		if (datedData == null || datedData.data == null) {
		    continue;
		}
		// decodeByteArray returns null for bytes it cannot decode, so the icon's bitmap can become
		// null.
		final Bitmap bitmap = BitmapFactory.decodeByteArray(datedData.data, 0, datedData.data.length);
		params[i].setBitmap(bitmap);
		params[i].setModifedDate(datedData.date);
		if (isCancelled()) {
		    break;
		}

	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // A null result makes onPostExecute call onFailed instead of onReceived.
	    return null;
	}
	// Reached after a cancellation break too; the list holds every input icon in input order,
	// fetched or not.
	final List list = new ArrayList();
	for (int i = 0; i < params.length; i++) {
	    list.add(params[i]);
	}
	return list;
    }

    @Override
    protected void onPostExecute(List result) {
	if (listener != null && !isCancelled()) {
	    if (result != null) {
		listener.onReceived(result);
	    } else {
		listener.onFailed();
	    }
	}
    }
}
