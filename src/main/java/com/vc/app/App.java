/*
 * Holds process-wide static state for the app: the application context, a handler fetched from the
 * SDK on first use, a managers storage, a device preset, the native-library and JNI storage paths,
 * and a rotating list of server hosts. setHosts fills the host list, and connectToServer then
 * walks it. Both use the shared static fields hosts, index and firstConnect, and connectToServer
 * does nothing until setHosts has given it at least one host. Several accessors return fixed
 * values, and getActivity maps screen types onto a small set of activity classes.
 */
package com.vc.app;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Pair;

import com.vc.TrueConfSDK;
import com.vc.data.enums.AppState;
import com.vc.data.value_object.JniExternalStorageDir;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.PermissionActivity;
import com.vc.gui.activities.TCBaseActivity;
import com.vc.gui.logic.GuiHelper;
import com.vc.gui.model.AppCustomLogic;
import com.vc.hwlib.DevicePreset;
import com.vc.interfaces.AppCustomizableBehavior;
import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.interfaces.ILightHandler;
import com.vc.interfaces.IManagersStorage;
import com.vc.model.ActivitySwitcher;
import com.vc.model.JsonDeviceDataParser;
import com.vc.model.RunConfig;
import com.vc.security.LightHandler;
import com.vc.security.ManagersStorage;
import com.vc.utils.PackageHelper;
import com.vc.videochat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class App {
	public static String ACCOUNT_TYPE = "";
	public static String ACCOUNT_NAME = "";
	public static Context AppContext;
	public static LightHandler handler;
	/**
	 * Starts at AppState.INIT. getAppState returns this reference itself, so callers read and
	 * change the app state through it.
	 */
	private static final AtomicReference mState=new AtomicReference<AppState>(AppState.INIT);
	private static JniExternalStorageDir jniExternalStorageDir =new JniExternalStorageDir();
	public static final String LOAD_NATIVE_LIBRARY_FAILED="loadNativeLibrary() failed";
	public static final int STOP_APP_CODE = -1;
	private static final GuiHelper mGuiHelper = new GuiHelper();
	private static final AppCustomLogic mAppCustomLogic = new AppCustomLogic();
	private static List<String> hosts = new ArrayList<>();
	/**
	 * Position of the host most recently passed to connectToServer. setHosts resets it to -1; the
	 * initial 0 has no effect because the list starts empty.
	 */
	private static int index = 0;
	/**
	 * Set by setHosts when it gets a non-empty string and cleared after each connect. While it is
	 * set, connectToServer connects even if the SDK already reports a connection.
	 */
	private static boolean firstConnect = false;

	public static void setJniExternalStoragePath(String path) 
	{
		jniExternalStorageDir.path =path;
	}
	public static String getJniExternalStorageDirPath()
	{
		return jniExternalStorageDir.path;
	}

	/**
	 * AppContext must already be assigned, or getAppContext returns null and this call fails.
	 */
	public static Pair getNativeLibPath(){
		return new Pair(getAppContext().getApplicationInfo().nativeLibraryDir, "TrueConf");
	}
	
	/**
	 * Any call restarts the rotation at the first host. Null or empty input leaves the list empty and
	 * firstConnect unchanged. Entries are not trimmed, so "a, b" keeps " b" with its space.
	 */
	public static void setHosts(String hostList) {
		hosts.clear();
		// Set to -1 so that the increment in connectToServer lands on 0, the first host. With one
		// host, size minus one is 0, which differs from -1, so the increment branch runs.
		index = -1;
		if(hostList != null && !hostList.isEmpty()){
			firstConnect = true;
			// String.split drops trailing empty entries, so "a,b," gives two hosts, while "a,,b"
			// keeps an empty middle entry. A string of only commas adds no hosts but still sets
			// firstConnect.
			String [] hostNames = hostList.split(",");
			for(int i = 0; i < hostNames.length; i++) {
				hosts.add(hostNames[i]);
			}
		}
	}
	
	/**
	 * Replaces the static preset returned by getDevPreset with one parsed from device data. Before
	 * this runs, getDevPreset returns a default DevicePreset.
	 */
	public void initDeviceInfo() {
		m_devicePreset = JsonDeviceDataParser.fillPresetData(App.getAppContext());
	}
	private static DevicePreset m_devicePreset = new DevicePreset();
	
	public static DevicePreset getDevPreset() {
		return m_devicePreset;
	}
	
	public static void connectToServer() {
		// && binds tighter than ||, so the method returns early when the list is empty, or when
		// the SDK is connected and this is not the first call since setHosts.
		if (hosts.isEmpty() || TrueConfSDK.getInstance().isConnectedToServer() && !firstConnect) {
			return;
		} else {
			// The index moves before use and wraps from the last host to 0. With hosts a, b, c,
			// calls after setHosts go to a, b, c, a. With one host it stays at 0.
			if (index == hosts.size() - 1) {
				index = 0;
				TrueConfSDK.getInstance().connectToServer(hosts.get(index));
			} else {
				index++;
				TrueConfSDK.getInstance().connectToServer(hosts.get(index));
			}
			// After the first connect, later calls move to the next host only while the SDK
			// reports no connection.
			firstConnect = false;
		}
	}
	
	public static String getVersionName() 
	{
		return PackageHelper.getVersionName(getAppContext(), true);
	}

	public static String getName() 
	{
		return getAppContext().getString(R.string.app_name);
	}

	public static Context getAppContext() 
	{
		return AppContext;
	}
	public static  boolean isAppForeground() {
		return TCBaseActivity.isAppForeground();
	}

	public static IManagersStorage getManagers() 
	{
		return managersStorage;
	}

	private static ManagersStorage managersStorage = new ManagersStorage();

	/**
	 * The SDK handler is fetched once and cached in the public static field. Every call then
	 * returns getSafeHandler(false) on it.
	 */
	public static ILightHandler getHandler()
	{
		if (handler == null)
		{
			handler= TrueConfSDK.getInstance().getHandler();
		}
		return handler.getSafeHandler(false);
	}

	/**
	 * Builds a new RunConfig from the context on every call instead of caching one.
	 */
	public static RunConfig getConfig()
	{
		return new RunConfig(AppContext);
	}
		

	public static String getHost() {
		return "";
	}

	/**
	 * The screens the notifications open (CHAT, CONTACT_TABS, USER_PROFILE) are the SDK's call
	 * screen. Returns null for any type other than these, PERMISSIONS and CALL.
	 */
	public static Class getActivity(ActivitySwitcher.ActivityType type) {
		Class cls = null;
		switch (type) {
			case PERMISSIONS:
				cls = PermissionActivity.class;
				break;
			case CHAT: case CONTACT_TABS: case USER_PROFILE:
			case CALL:
				cls = Call.class;
				break;
		}
		return cls;
	}

	public static AppGuiCompatibilityHelper getGuiHelper() {
		return  mGuiHelper;
	}

	public static AppCustomizableBehavior getCustomizableLogicHelper() {
		return  mAppCustomLogic;
	}

	/**
	 * Counts raw contacts whose account type equals ACCOUNT_TYPE and returns true only when there
	 * is at least one. A null cursor counts as no account, and a non-null cursor is closed on both
	 * paths.
	 */
	public static boolean checkIsAccountExist() {
		String selectionClause = ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?";

		// Specifies the array to replace the '?' in the selection clause
		String[] selectionArgs = {ACCOUNT_TYPE};

		Cursor cursor = getAppContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
				selectionClause,
				selectionArgs,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (cursor != null)
				cursor.close();
			return false;
		}
	}

	public static AtomicReference getAppState() {
		return mState;
	}

	public static boolean isCrashReportMode() {
		return false;
	}


	public static String getCrashInfo() {
		return "";
	}

	/**
	 * Only builds the expected file paths and does not check that the files exist. For name "x"
	 * the pair is libx.so and libxv7a.so inside dirPath.
	 */
	public static Pair getCustomNativeLibs(String dirPath, String name) {
		File dir = new File(dirPath);
		File armv6 = new File(dir, "lib" + name+".so");
		File armv7 = new File(dir, "lib" + name+"v7a.so");
		return new Pair(armv6, armv7);
	}
	

	
}
