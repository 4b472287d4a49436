/*
 * showUrgentActivity looks up the current activity's type and runs a fixed chain of checks:
 * task-root fix, crash report, client update, then the login-mode switch. It stops at the first
 * check that switched and returns true, so the caller knows the current screen is already
 * finishing. Each check asks app-wide state (crash mode, client version, autologin, the native FSM
 * state, the stored user id) and, if it fires, calls a switchActivity overload. The overloads
 * taking an Intent also forward NFC data and the incoming intent's extras to the contacts screen.
 */
package com.vc.model;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.activities.Call;
import com.vc.intent.CustomIntent;
import com.vc.utils.log.TraceHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Decides whether the current activity must be replaced by another before it is shown. Each switch
 * starts the target (when the SDK has one) and finishes the current activity.
 */
public class ActivitySwitcher {
    private static final boolean PRINT_LOG = false;
    public final static int VOICE_SEARCH_REQUEST_CODE = 555;

    /**
     * Reuses the caller's intent, so its action and extras travel to the target; only the class,
     * flags and optional NFC extra change. CLEAR_TOP brings an existing target forward and drops
     * the activities above it. Finishing afterwards removes the current screen from the back
     * stack.
     */
    private static void switchActivity(Activity currentActivity, ActivityType nearestActivityType, String nfcUserId, Intent intent) {
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION;

        intent.addFlags(flags);
        if (!TextUtils.isEmpty(nfcUserId)) {
            intent.putExtra(CustomIntent.EXTRA_NFC_DATA, nfcUserId);
        }
        intent.setClass(App.getAppContext(), App.getActivity(nearestActivityType));

        currentActivity.startActivity(intent);
        currentActivity.finish();
    }

    /**
     * Builds a fresh intent, so nothing from the current activity's intent is carried over.
     */
    private static void switchActivity(Activity currentActivity, ActivityType nearestActivityType, String nfcUserId) {
        // The SDK has no screen of this type: the current one only closes.
        if (App.getActivity(nearestActivityType) == null) {
            currentActivity.finish();
            return;
        }
        Intent intent = new Intent(App.getAppContext(), App.getActivity(nearestActivityType));
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        intent.addFlags(flags);
        if (!TextUtils.isEmpty(nfcUserId)) {
            intent.putExtra(CustomIntent.EXTRA_NFC_DATA, nfcUserId);
        }

        currentActivity.startActivity(intent);
        currentActivity.finish();
    }

    /**
     * An activity at the root of its task whose type is not in the allowed-root set is replaced by
     * LOGIN. For example, SETTINGS opened as the first screen goes to LOGIN, while LOGIN at the
     * root stays.
     */
    private static boolean fixRootActivity(ActivityType activityType, Activity currentActivity) {
        boolean isRootShouldBeFixed = currentActivity.isTaskRoot() && !activityType.isAllowedLaunchApp();

        if (isRootShouldBeFixed) {
            TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
            switchActivity(currentActivity, ActivityType.LOGIN, null);
        }

        return isRootShouldBeFixed;
    }

    /**
     * In crash-report mode, every activity that runs this check is replaced by CRASH_REPORT.
     */
    private static boolean runCrashReportIfNeed(Activity currentActivity) {
        boolean crashReportMode = App.isCrashReportMode();
        if (crashReportMode) {
            switchActivity(currentActivity, ActivityType.CRASH_REPORT, null);
        }

        return crashReportMode;
    }

    /**
     * When the connection handler reports an outdated client, the user is sent to UPDATE.
     */
    private static boolean updateClient(Activity currentActivity) {
        boolean isOldClientVersion = App.getManagers().getAppLogic().getConnectionChangesHandler().isOldClient();
        if (isOldClientVersion) {
            switchActivity(currentActivity, ActivityType.UPDATE, null);
        }

        return isOldClientVersion;
    }

    /**
     * A logged-in screen falls back to LOGIN when autologin is unavailable, the client is not in
     * its normal state, and a user id is stored. A not-logged-in screen jumps to CONTACT_TABS when
     * autologin is available or the state is normal, and an id is stored. SETTINGS is in both
     * sets, but the logged-in branch is tested first, so SETTINGS never takes the CONTACT_TABS
     * jump.
     */
    private static boolean switchLoggedInMode(ActivityType currentActivityType, Activity currentActivity, String dataFromIntent, Intent intent) {
        boolean shouldBeSwitched = false;

        if (currentActivityType.isLoggedInModeActivity()) {
            if (!MyProfile.isAutologinAvailable() && !isAppInNormalState() && !TextUtils.isEmpty(MyProfile.getMyId())) {
                TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
                switchActivity(currentActivity, ActivityType.LOGIN, null);
                shouldBeSwitched = true;
            }
        } else if (currentActivityType.isNotLoggedInModeActivity() && (MyProfile.isAutologinAvailable() || isAppInNormalState()) && !TextUtils.isEmpty(MyProfile.getMyId())) {
            TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);

            String dataFromNfc = null;
            // Only the first record of the first NDEF message is read. Its payload bytes become a
            // string in the platform default charset and are forwarded as the NFC extra.
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null && rawMsgs.length > 0) {
                NdefMessage msg = (NdefMessage) rawMsgs[0];
                NdefRecord ndefRecord = msg.getRecords()[0];

                dataFromNfc = new String(ndefRecord.getPayload());
            }
            // Passes the incoming intent, so its extras, including the NDEF messages, reach
            // CONTACT_TABS.
            switchActivity(currentActivity, ActivityType.CONTACT_TABS, dataFromNfc, intent);
            shouldBeSwitched = true;
        }

        return shouldBeSwitched;
    }

    /**
     * Same rules as the overload above, but with no NFC data and a fresh intent for the target.
     */
    private static boolean switchLoggedInMode(ActivityType currentActivityType, Activity currentActivity, String dataFromIntent) {
        boolean shouldBeSwitched = false;

        if (currentActivityType.isLoggedInModeActivity()) {
            if (!MyProfile.isAutologinAvailable() && !isAppInNormalState() && !TextUtils.isEmpty(MyProfile.getMyId())) {
                TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
                switchActivity(currentActivity, ActivityType.LOGIN, null);
                shouldBeSwitched = true;
            }
        } else if (currentActivityType.isNotLoggedInModeActivity()) {
            if ((MyProfile.isAutologinAvailable() || isAppInNormalState()) && !TextUtils.isEmpty(MyProfile.getMyId())) {
                TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
                switchActivity(currentActivity, ActivityType.CONTACT_TABS, null);
                shouldBeSwitched = true;
            }
        }

        return shouldBeSwitched;
    }

    private static boolean isAppInNormalState() {
        // 3 is the client's normal FSM state
        return App.getManagers().getAppLogic().getJniManager().GetFSMState() == 3;
    }

    /**
     * The first group of types skips the root check. The settings-like group runs it first, so a
     * disallowed root goes to LOGIN before any other check. UPDATE checks only crash mode, which
     * keeps the update screen from replacing itself. The remaining types are never switched.
     * Within each group, a crash report outranks an update, and an update outranks login changes.
     */
    public static boolean showUrgentActivity(Activity currentActivity, String dataFromIntent, Intent intent) {
        ActivityType currentActivityType = ActivityType.getType(currentActivity);
        switch (currentActivityType) {
            case CHAT:
            case CALL:
            case CONTACT_TABS:
            case DIALER:
                if (runCrashReportIfNeed(currentActivity))
                    return true;
                if (updateClient(currentActivity))
                    return true;
                if (switchLoggedInMode(currentActivityType, currentActivity, dataFromIntent, intent))
                    return true;
                break;
            case ABOUT:
            case LOGIN:
            case CONFERENCE_SETTINGS:
            case REGISTER:
            case SETTINGS:
            case USER_PROFILE:
            case WEB_SEARCH:
                if (fixRootActivity(currentActivityType, currentActivity))
                    return true;
                if (runCrashReportIfNeed(currentActivity))
                    return true;
                if (updateClient(currentActivity))
                    return true;
                if (switchLoggedInMode(currentActivityType, currentActivity, dataFromIntent, intent))
                    return true;
                break;
            case UPDATE:
                if (runCrashReportIfNeed(currentActivity))
                    return true;
                break;
            case PERMISSIONS:
            case ADD_USERS:
            case IMAGE:
            case SCHEME:
            case EMAIL_LOGIN:
            case CRASH_REPORT:
            case TV_CALL:
                break;
        }

        return false;
    }

    /**
     * Same decision table as the overload above, without reading NFC data from an intent.
     */
    public static boolean showUrgentActivity(Activity currentActivity, String dataFromIntent) {
        ActivityType currentActivityType = ActivityType.getType(currentActivity);
        switch (currentActivityType) {
            case CHAT:
            case CALL:
            case CONTACT_TABS:
            case DIALER:
                if (runCrashReportIfNeed(currentActivity))
                    return true;
                if (updateClient(currentActivity))
                    return true;
                if (switchLoggedInMode(currentActivityType, currentActivity, dataFromIntent))
                    return true;
                break;
            case ABOUT:
            case LOGIN:
            case CONFERENCE_SETTINGS:
            case REGISTER:
            case SETTINGS:
            case USER_PROFILE:
            case WEB_SEARCH:
                if (fixRootActivity(currentActivityType, currentActivity))
                    return true;
                if (runCrashReportIfNeed(currentActivity))
                    return true;
                if (updateClient(currentActivity))
                    return true;
                if (switchLoggedInMode(currentActivityType, currentActivity, dataFromIntent))
                    return true;
                break;
            case UPDATE:
                if (runCrashReportIfNeed(currentActivity))
                    return true;
                break;
            case PERMISSIONS:
            case ADD_USERS:
            case IMAGE:
            case SCHEME:
            case EMAIL_LOGIN:
            case CRASH_REPORT:
            case TV_CALL:
                break;
        }

        return false;
    }

    /**
     * Types are grouped by three static sets: logged-in screens, not-logged-in screens, and types
     * allowed as a task root. A type may belong to more than one set.
     */
    public enum ActivityType {
        ABOUT,
        CHAT,
        CONTACT_TABS,
        CRASH_REPORT,
        LOGIN,
        CALL, REGISTER,
        SETTINGS,
        UPDATE,
        USER_PROFILE,
        WEB_SEARCH,
        CONFERENCE_SETTINGS,
        DIALER, ADD_USERS,
        IMAGE,
        PERMISSIONS,
        EMAIL_LOGIN,
        TV_CALL,
        SCHEME;

        private static final Set LOGGED_IN_ACTIVITIES_SET = new HashSet<>();
        private static final Set NOT_LOGGED_IN_ACTIVITIES_SET = new HashSet<>();
        private static final Set ALLOWED_ROOT_ACTIVITIES_SET = new HashSet<>();

        static {
            LOGGED_IN_ACTIVITIES_SET.add(CHAT);
            LOGGED_IN_ACTIVITIES_SET.add(CONTACT_TABS);
            LOGGED_IN_ACTIVITIES_SET.add(DIALER);
            LOGGED_IN_ACTIVITIES_SET.add(CALL);
            LOGGED_IN_ACTIVITIES_SET.add(SETTINGS);
            LOGGED_IN_ACTIVITIES_SET.add(USER_PROFILE);
            LOGGED_IN_ACTIVITIES_SET.add(WEB_SEARCH);
            LOGGED_IN_ACTIVITIES_SET.add(CONFERENCE_SETTINGS);

            NOT_LOGGED_IN_ACTIVITIES_SET.add(LOGIN);
            NOT_LOGGED_IN_ACTIVITIES_SET.add(REGISTER);
            NOT_LOGGED_IN_ACTIVITIES_SET.add(SETTINGS);

            ALLOWED_ROOT_ACTIVITIES_SET.add(LOGIN);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CONTACT_TABS);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CHAT);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CALL);
        }

        /**
         * Null throws IllegalArgumentException, a Call instance maps to CALL, and any other
         * activity throws UnsupportedOperationException.
         */
        public static ActivityType getType(Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("null value is not valid");
            }

            if (activity instanceof Call) {
                return CALL;
            } else {
                throw new UnsupportedOperationException("Logic for process " + activity + " not implemented yet!");
            }
        }

        /**
         * @return true if activity can be launched at root, other way false;
         */
        public boolean isAllowedLaunchApp() {
            return ALLOWED_ROOT_ACTIVITIES_SET.contains(this);
        }

        public boolean isLoggedInModeActivity() {
            return LOGGED_IN_ACTIVITIES_SET.contains(this);
        }

        public boolean isNotLoggedInModeActivity() {
            return NOT_LOGGED_IN_ACTIVITIES_SET.contains(this);
        }
    }
}
