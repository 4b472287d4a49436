package com.vc.tasks;

import android.os.AsyncTask;

import com.vc.data.SocialSettings;
import com.vc.data.SocialSettings.SocialInvitation;
import com.vc.data.SocialSettings.SocialNetwork;
import com.vc.data.WebIcon;
import com.vc.data.enums.SocialInviteType;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.network.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask to download social manifest.
 */
public class DownloadSocialManifestTask extends AsyncTask<String, Void, Exception> {
    /**
     * Callbacks run on the UI thread from onPostExecute.
     */
    public interface DownloadListener {
	/**
	 * Fires when manifest is successfully downloaded and parsed. Can pass: -
	 * social networks; - social invitations; - web icon links.
	 * 
	 * @param networks
	 *            loaded social networks
	 * @param invitationsMap
	 *            loaded social invitations map
	 * @param iconLinks
	 *            web icon links to download
	 */
	public void onDownloaded(List<SocialNetwork> networks, Map<SocialInviteType, SocialInvitation> invitationsMap,
		WebIcon[] iconLinks);

	/**
	 * Fires when manifest download/parse fails.
	 */
	public void onFailed();
    }

    private WebIcon[] mDownloadedIconLinks;
    private Map<SocialInviteType, SocialInvitation> mDownloadedInvitations;
    private List<SocialNetwork> mDownloadedNetworks;
    /**
     * Weak so a pending download does not keep the listener alive. Null means there is no
     * listener.
     */
    private WeakReference<DownloadListener> mDownloadListenerRef;

    /**
     * Sets download manifest listener.
     * 
     * @param listener
     *            download listener
     */
    public DownloadSocialManifestTask(DownloadListener listener) {
	setDownloadListener(listener);
    }

    /**
     * Sets download manifest listener.
     * 
     * @param listener
     *            download listener
     */
    public void setDownloadListener(DownloadListener listener) {
	if (listener != null) {
	    mDownloadListenerRef = new WeakReference<DownloadSocialManifestTask.DownloadListener>(listener);
	} else {
	    mDownloadListenerRef = null;
	}
    }

    @Override
    protected Exception doInBackground(String... params) {
	// Lowest priority keeps this background download from competing with the UI thread.
	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	// load social manifest
	if (params.length == 1) {
	    try {
		// 1. download manifest
		String jsonStringData = HttpUtils.executeStringHttpRequest(params[0]);
		if (!isCancelled()) {
		    // 2. parse manifest
		    parseManifest(jsonStringData);
		}
		if (!isCancelled()) {
		    // 3. parse icon links
		    parseIconLinks();
		}
	    } catch (Exception e) {
		// Returned rather than thrown so onPostExecute can report onFailed on the UI thread.
		return e;
	    }
	}
	return null;
    }

    @Override
    protected void onPostExecute(Exception result) {
	if (!isCancelled()) {
	    // Null results also count as failure. This covers a wrong parameter count, or a cancel
	    // between steps that leaves icon links unset.
	    if (result != null || this.mDownloadedNetworks == null || this.mDownloadedInvitations == null
		    || this.mDownloadedIconLinks == null) {
		fireOnFailed();
	    } else {
		fireOnDownloaded(this.mDownloadedNetworks, this.mDownloadedInvitations, this.mDownloadedIconLinks);
	    }
	}
    }

    /**
     * Fires on manifest downloaded successfully.
     */
    private void fireOnDownloaded(List<SocialNetwork> networks, Map<SocialInviteType, SocialInvitation> invitationsMap,
	    WebIcon[] iconLinks) {
	DownloadListener listener = null;
	if (mDownloadListenerRef != null) {
	    listener = this.mDownloadListenerRef.get();
	}
	if (listener != null) {
	    listener.onDownloaded(networks, invitationsMap, iconLinks);
	}
    }

    /**
     * Fires on manifest failed to download.
     */
    private void fireOnFailed() {
	DownloadListener listener = null;
	if (mDownloadListenerRef != null) {
	    listener = this.mDownloadListenerRef.get();
	}
	if (listener != null) {
	    listener.onFailed();
	}
    }

    /**
     * Parses downloaded social manifest to inner object representation.
     * 
     * @param jsonData
     *            download manifest in string representation
     * @throws JSONException
     *             throws JSONException
     */
    private void parseManifest(String jsonData) throws JSONException {
	JSONObject jsonObject = new JSONObject(jsonData);
	// Networks are parsed first. A JSONException there leaves the invitations null.
	parseNetworks(jsonObject);
	parseInvitations(jsonObject);
    }

    /**
     * Parses network part of manifest.
     * 
     * @param jsonObject
     *            social manifest object
     * @throws JSONException
     *             throws JSONException
     */
    private void parseNetworks(JSONObject jsonObject) throws JSONException {
	mDownloadedNetworks = new ArrayList<SocialSettings.SocialNetwork>();
	// The manifest gives the icon size in dp. It is converted to pixels once and shared by every
	// network.
	final int iconSize = MeasurementsHelper.dpToPx(jsonObject.getInt("dp_size"));
	final JSONArray networks = jsonObject.getJSONArray("networks");
	for (int i = 0; i < networks.length(); i++) {
	    final JSONObject network = networks.getJSONObject(i);
	    final SocialNetwork value = new SocialNetwork(network, iconSize);
	    mDownloadedNetworks.add(value);
	}
    }

    /**
     * Parses invitations part of manifest.
     * 
     * @param jsonObject
     *            social manifest object
     * @throws JSONException
     *             throws JSONException
     */
    private void parseInvitations(JSONObject jsonObject) throws JSONException {
	// Keyed by invitation type, so a later entry with the same type replaces an earlier one. A
	// null type makes EnumMap throw NullPointerException, and the whole manifest fails.
	mDownloadedInvitations = new EnumMap<SocialInviteType, SocialSettings.SocialInvitation>(SocialInviteType.class);
	final JSONArray invites = jsonObject.getJSONArray("invitations");
	for (int i = 0; i < invites.length(); i++) {
	    JSONObject invite = invites.getJSONObject(i);
	    SocialInvitation value = new SocialInvitation(invite);
	    SocialInviteType key = SocialInviteType.getType(value.id);
	    mDownloadedInvitations.put(key, value);
	}
    }

    /**
     * Parses icon links of networks and invitations.
     */
    private void parseIconLinks() {
	// Without both parsed parts, no icon links are built, and the result counts as a failure.
	if (mDownloadedNetworks == null || mDownloadedInvitations == null) {
	    return;
	}
	ArrayList<WebIcon> iconLinks = new ArrayList<WebIcon>();
	// get icon links of networks
	for (SocialNetwork network : mDownloadedNetworks) {
	    final WebIcon icon = network.getAppropriateIcon();
	    if (icon != null) {
		iconLinks.add(icon);
	    }
	}
	// get icon links of invitations
	Set<SocialInviteType> keySet = mDownloadedInvitations.keySet();
	// EnumMap iterates in enum declaration order. So invitation icons follow the network icons in
	// that order.
	for (SocialInviteType socialInviteType : keySet) {
	    final SocialInvitation socialInvitation = mDownloadedInvitations.get(socialInviteType);
	    final WebIcon icon = socialInvitation.getAppropriateIcon();
	    if (icon != null) {
		iconLinks.add(icon);
	    }
	}
	// set icon links to downloaded array
	mDownloadedIconLinks = new WebIcon[iconLinks.size()];
	for (int i = 0; i < mDownloadedIconLinks.length; i++) {
	    mDownloadedIconLinks[i] = iconLinks.get(i);
	}
    }
}
