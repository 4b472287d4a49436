/*
 * Downloads a social-network manifest from a configured URL and then its icons, keeps the parsed
 * networks and invitations, and reports progress on the default EventBus. loadIfNeed starts work
 * only when the manifest URL has changed since the last call. It first cancels any running
 * manifest and icon tasks and empties the stored data. The manifest listener stores the results,
 * starts the icon download and posts an info event; the icon listener posts an icon or failure
 * event. The nested classes each parse one network or invitation from JSON, together with its icon
 * set.
 */
package com.vc.data;

import android.graphics.Point;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.SocialInviteType;
import com.vc.intent.EventSocialIconRecieved;
import com.vc.intent.EventSocialNetworkInfoRecieved;
import com.vc.intent.EventSocialNeworkFailed;
import com.vc.interfaces.observer.OnSocialIconsReceivedListener;
import com.vc.model.PropertiesChecker;
import com.vc.tasks.DownloadIconsTask;
import com.vc.tasks.DownloadSocialManifestTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSettings {
	private static final String TAG = SocialSettings.class.getSimpleName();

	/**
	 * Starts empty, so the first loadIfNeed with a non-empty URL triggers a download. The cast in
	 * loadIfNeed is needed because the reference is declared raw.
	 */
	private final AtomicReference mLastManifestUrl = new AtomicReference<String>("");
	private final AtomicReference mLastServer = new AtomicReference<String>("");

	/**
	 * Both task references are kept so that a later URL change can detach their listeners and
	 * cancel them.
	 */
	private DownloadSocialManifestTask mCurrentManifestDownloadTask;
	private DownloadIconsTask mCurrentDownloadIconsTask;

	private List mSocialNetworkList = new ArrayList<SocialSettings.SocialNetwork>();
	private Map mSocialInvitationMap = new EnumMap<SocialInviteType, SocialInvitation>(SocialInviteType.class);

	/**
	 * Set when a manifest download starts. It is cleared when either task fails or the icon task
	 * reports success.
	 */
	private AtomicBoolean mIsManifestLoading = new AtomicBoolean(false);

	private final OnSocialIconsReceivedListener onSocialIconsReceivedListener = new OnSocialIconsReceivedListener() {
		@Override
		public void onReceived(List aWebIconList) {
			mIsManifestLoading.set(false);
			postIconReceivedEvent();
		}

		@Override
		public void onFailed() {
			mIsManifestLoading.set(false);
			postFailedEvent();
		}
	};

	private DownloadSocialManifestTask.DownloadListener mManifestDownloadListener = new DownloadSocialManifestTask.DownloadListener() {
		@Override
		public void onDownloaded(List aSocialNetworkList, Map aSocialInvitationMap,
				WebIcon[] aWebIcons) {
			// These references replace the stored list and map. A caller that kept the old map
			// from getInvitationMap keeps that old, already cleared map.
			mSocialNetworkList = aSocialNetworkList;
			mSocialInvitationMap = aSocialInvitationMap;
			mCurrentDownloadIconsTask = new DownloadIconsTask(onSocialIconsReceivedListener);
			mCurrentDownloadIconsTask.execute(aWebIcons);
			// The info event is posted while the icon task is still running, so mIsManifestLoading
			// stays true after it.
			postInfoReceivedEvent();
		}

		@Override
		public void onFailed() {
			mIsManifestLoading.set(false);
			postFailedEvent();
		}
	};

	public void loadIfNeed(String lastServerIp) {
		String currentManifestUrl = PropertiesChecker.getUrlSocialManifest();
		mLastServer.set(lastServerIp);
		if (App.getConfig().isShowSocialSettingsStates) {
			Log.i(TAG, "load. server = " + lastServerIp + " url = " + currentManifestUrl);
		}

		// Strings are compared by content. When the URL is unchanged, the stored data and any
		// running download are left as they are.
		if (!((String) mLastManifestUrl.get()).equals(currentManifestUrl)) {
			// Running tasks are cancelled and their listeners cleared before the stored data is
			// dropped, so a new download does not run alongside an old one.
			cancelCurrentManifestDownloadTask();
			mLastManifestUrl.set(currentManifestUrl);
			mSocialNetworkList.clear();
			mSocialInvitationMap.clear();

			// An empty URL leaves the lists empty and starts no download.
			if (currentManifestUrl.length() > 0) {
				mIsManifestLoading.set(true);
				mCurrentManifestDownloadTask = new DownloadSocialManifestTask(mManifestDownloadListener);
				mCurrentManifestDownloadTask.execute(currentManifestUrl);
			}
		}
	}

	public String getServer() {
		return (String) mLastServer.get();
	}

	private void cancelCurrentManifestDownloadTask() {
		if (mCurrentManifestDownloadTask != null) {
			mCurrentManifestDownloadTask.setDownloadListener(null);
			mCurrentManifestDownloadTask.cancel(true);
			mCurrentManifestDownloadTask = null;
		}
		if (mCurrentDownloadIconsTask != null) {
			mCurrentDownloadIconsTask.setSocialIconsReceivedListener(null);
			mCurrentDownloadIconsTask.cancel(true);
			mCurrentDownloadIconsTask = null;
		}
	}

	private void postInfoReceivedEvent() {
		EventBus.getDefault().post(new EventSocialNetworkInfoRecieved());
	}

	private void postIconReceivedEvent() {
		EventBus.getDefault().post(new EventSocialIconRecieved());
	}

	private void postFailedEvent() {
		EventBus.getDefault().post(new EventSocialNeworkFailed());
	}

	/**
	 * Returns the stored map itself, not a copy. That map is cleared when the URL changes and
	 * replaced after each manifest download.
	 */
	public Map getInvitationMap() {
		return mSocialInvitationMap;
	}

	public static class SocialInvitation {
		private static final String KEY_PROFILE_URL = "url";
		private static final String KEY_NAME = "name";
		private static final String KEY_ID = "id";
		private static final String KEY_ICONS = "pictures";
		public final String name;
		public final String id;
		public final String profileUrl;

		private final ArrayList mIcons = new ArrayList<WebIcon>();

		/**
		 * id and pictures are required, and a missing one throws JSONException; name and url
		 * default to the empty string. Each picture key is a pixel size: {"16": u1, "32": u2}
		 * gives square icons of 16x16 and 32x32. A key that does not parse as a number is logged
		 * and skipped.
		 */
		public SocialInvitation(JSONObject aSocialInviteObject) throws JSONException {
			id = aSocialInviteObject.getString(KEY_ID);
			name = aSocialInviteObject.has(KEY_NAME) ? aSocialInviteObject.getString(KEY_NAME) : "";
			profileUrl = aSocialInviteObject.has(KEY_PROFILE_URL) ? aSocialInviteObject.getString(KEY_PROFILE_URL) : "";
			JSONObject picturesObject = aSocialInviteObject.getJSONObject(KEY_ICONS);
			Iterator<String> keys = picturesObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					int pointInPx = Integer.parseInt(key);
					addIcon(picturesObject, pointInPx);
				} catch (Exception e) {
					Log.e(TAG, "Add invitation icon failed!");
				}
			}
		}

		public WebIcon getAppropriateIcon() {
			// 32 is the minimum size passed to WebIcon. With icons of 16, 48 and 64 this returns
			// 48; with only 16 and 24 it returns 24. With no icons it returns null.
			int pref = 32;
			return WebIcon.getAppropriateIcon(mIcons, pref);
		}

		@Override
		public String toString() {
			return "SocialInvitation [name=" + name + ", id=" + id + ", profileUrl=" + profileUrl + ", mIcons=" + mIcons
					+ "]";
		}

		private void addIcon(JSONObject aPicturesObject, int aPoints) throws JSONException {
			mIcons.add(new WebIcon(aPicturesObject.getString(String.valueOf(aPoints)), new Point(aPoints, aPoints)));
		}
	}

	public static class SocialNetwork {
		private static final String KEY_LOGIN_URL = "login3";
		private static final String KEY_IMPORT_URL = "import";
		private static final String KEY_NAME = "name";
		private static final String KEY_ID = "id";
		private static final String KEY_FEATURES = "features";
		private static final String KEY_ICONS = "pictures";

		final String loginUrl;
		final String importUrl;
		public final String name;
		public final String id;
		public final SocialNetworkType type;
		final int preferedIconSizeInPx;
		private final ArrayList mIcons = new ArrayList<WebIcon>();

		/**
		 * id, name, features (with login3 and import) and pictures are all required, and any
		 * missing one throws JSONException. The same key-parsing rules apply to icons as in
		 * SocialInvitation.
		 */
		public SocialNetwork(JSONObject aSocialObject, int aPreferedIconSizeInPx)
				throws JSONException {
			id = aSocialObject.getString(KEY_ID);
			type = SocialNetworkType.getType(id);
			name = aSocialObject.getString(KEY_NAME);
			JSONObject jsonSocialFeatures = aSocialObject.getJSONObject(KEY_FEATURES);
			loginUrl = jsonSocialFeatures.getString(KEY_LOGIN_URL);
			importUrl = jsonSocialFeatures.getString(KEY_IMPORT_URL);
			preferedIconSizeInPx = aPreferedIconSizeInPx;
			JSONObject picturesObject = aSocialObject.getJSONObject(KEY_ICONS);
			Iterator<String> keys = picturesObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					int pointInPx = Integer.parseInt(key);
					addIcon(picturesObject, pointInPx);
				} catch (Exception e) {
					Log.e(TAG, "Add social network icon failed!");
				}
			}
		}

		public String getName() {
			return name;
		}

		public WebIcon getAppropriateIcon() {
			return WebIcon.getAppropriateIcon(mIcons, preferedIconSizeInPx);
		}

		private void addIcon(JSONObject aPicturesObject, int aPoints) throws JSONException {
			mIcons.add(new WebIcon(aPicturesObject.getString(String.valueOf(aPoints)), new Point(aPoints, aPoints)));
		}

		@Override
		public String toString() {
			return "SocialNetwork [name=" + name + ", loginUrl=" + loginUrl + ", importUrl=" + importUrl + ", icons="
					+ mIcons + "]";
		}

		public enum SocialNetworkType {
			FACEBOOK("fb"), VK("vk"), GOOGLE_PLUS("gl"), TWITTER("tw"), UNKNOWN("");

			private String mValue;

			private SocialNetworkType(String aValue) {
				mValue = aValue;
			}

			/**
			 * Returns the first type whose code equals aValue exactly and case-sensitively,
			 * otherwise UNKNOWN. A null aValue also gives UNKNOWN.
			 */
			public static SocialNetworkType getType(String aValue) {
				for (SocialNetworkType type : SocialNetworkType.values()) {
					if (type.getValue().equals(aValue)) {
						return type;
					}
				}
				return UNKNOWN;
			}

			public String getValue() {
				return mValue;
			}
		}
	}
}
