/*
 * Holds one instance per application manager and swaps each between a real implementation and a
 * do-nothing placeholder as the application state changes. The constructor puts a placeholder in
 * for every entry of EMgrs. updateState then asks shouldRunMgr which entries the new state needs,
 * creates, configures and starts the missing real ones, stops the ones no longer needed and puts
 * placeholders back in their fields. The four holder objects are the public face: their getters
 * read the private fields on every call, so callers always reach whichever instance is current.
 * m_runningMgrs records which entries hold a real instance, and updateState compares against it.
 */
package com.vc.security;

import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.db.ChatHistoryDatabaseManager;
import com.vc.data.enums.AppState;
import com.vc.data.preference.PreferenceHolder;
import com.vc.hwlib.BatteryHelper;
import com.vc.hwlib.VibrationManager;
import com.vc.hwlib.audio.AudioHelper;
import com.vc.hwlib.video.VideoManager;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IBatteryHelper;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.interfaces.IChatHistoryDatabaseManager;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.interfaces.ICodecHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.ILogcat;
import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.interfaces.IManagers;
import com.vc.interfaces.IManagersStorage;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.IVibrationManager;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.JniDummy;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ConferenceManager;
import com.vc.model.LoginFormsStateHelper;
import com.vc.model.NetworkStateHandler;
import com.vc.model.ServerConnectionStateHandler;
import com.vc.utils.log.LogcatHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ManagersStorage implements IManagersStorage {

    public static final String TAG = "ManagersStorage";
    private static final boolean PRINT_LOG = false;

    /**
     * Last state passed to updateState, starting as SUSPENDED; it is written only after the new
     * managers have started.
     */
    final private AtomicReference m_state = new AtomicReference(AppState.SUSPENDED);

    /**
     * Each holder is created once and never replaced. Its getters dereference the storage's fields
     * at call time, so a manager reference cached by a caller goes stale after updateState swaps
     * that field, while a cached holder keeps working.
     */
    public final LogicManagersHolder logicManagersHolder = new LogicManagersHolder();
    public final DataManagersHolder dataManagersHolder = new DataManagersHolder();
    public final HardwareManagersHolder hardwareManagersHolder = new HardwareManagersHolder();
    public final UtilsManagersHolder utilsManagersHolder = new UtilsManagersHolder();

    /**
     * One field per EMgrs entry. Each is non-null from the constructor on, because every write
     * comes from createManager or createManagerFake. setManagers and getManager must both map
     * every entry to its field.
     */
    private JniMethodConvention jniMethods;
    private ILogcat logcatHelper;
    private IConferenceManager conferenceManager;
    private ICheckNetworkHelper checkNetworkHelper;
    private IConnectionChangesHandler serverConnectionStateHandler;
    private ILoginFormsStateHelper loginFormsStateHelper;
    private ICodecHelper codecManager;
    private INotificationsStorage notificationsStorage;
    private ICallHistoryDatabaseManager callHistoryDatabaseManager;
    private IChatHistoryDatabaseManager chatHistoryDatabaseManager;
    private IAudioManager audioManager;
    private IVibrationManager vibrationManager;
    private IVideoManager videoManager;
    private IBatteryHelper batteryHelper;

    /**
     * Entries whose field currently holds a real instance; starts empty to match the
     * all-placeholder state built in the constructor.
     */
    private final HashSet m_runningMgrs = new HashSet();

    /**
     * Fills every field with a placeholder without calling configureManager or startManager on it,
     * so all getters work before the first updateState and every entry counts as not running.
     */
    public ManagersStorage() {
        Map zeroSet = new HashMap();
        for (EMgrs it : EMgrs.values()) {
            zeroSet.put(it, it.createManagerFake());
        }

        setManagers(zeroSet);
    }

    @Override
    public IManagersStorage.LogicManagers getAppLogic() {
        return logicManagersHolder;
    }

    @Override
    public IManagersStorage.DataManagers getData() {
        return dataManagersHolder;
    }

    @Override
    public IManagersStorage.HardwareManagers getHardware() {
        return hardwareManagersHolder;
    }

    @Override
    public IManagersStorage.UtilsManagers getUtils() {
        return utilsManagersHolder;
    }

    /**
     * Moves the managers to the set that newState needs. Example: going from NORMAL to BGSLEEP,
     * shouldRunMgr keeps only CHKNET, so the other 13 running entries land in shallStop and CHKNET
     * is left alone. Going back to NORMAL creates fresh instances for those 13 and keeps the
     * existing CHKNET instance. oldState is not consulted; the decision uses only newState and
     * m_runningMgrs.
     */
    public final void updateState(AppState oldState, AppState newState) {
        Map shallStart = new HashMap();
        Map shallStop = new HashMap();

        for (EMgrs it : EMgrs.values()) {
            // A running entry is never recreated and an entry that is not running is never
            // stopped, so a second call with the same state finds both maps empty and changes only
            // m_state.
            if (shouldRunMgr(newState, it)) {
                if (!isMgrRunning(it)) {
                    // The real instance is created here but not yet installed; the field keeps the
                    // placeholder until setManagers(shallStart) below.
                    shallStart.put(it, it.createManager());
                }
            } else {
                if (isMgrRunning(it)) {
                    // The placeholder replaces the field only at the end, so the running instance
                    // stays reachable for the stopManager calls below.
                    shallStop.put(it, it.createManagerFake());
                }
            }
        }


        // Every new instance is configured before any stop or start happens, so configuration runs
        // while the old managers are still in place.
        for (Object item : shallStart.values()) {
            ((IManagers) item).configureManager();
        }

        if (!shallStop.isEmpty()) {

            // The keys are reversed in the order the map iterates them, which for a HashMap is not
            // tied to the EMgrs declaration order.
            List listToStop = new ArrayList<>(shallStop.keySet());

            Collections.reverse(listToStop);

            for (Object mgr : listToStop) {
                // getManager still returns the real instance here, because the placeholder for
                // this entry is installed only after the starts.
                getManager((EMgrs) mgr).stopManager();
            }
        }

        // Real instances go into the fields before startManager runs, so any getter call made
        // while a manager starts already returns the real object rather than the placeholder.
        setManagers(shallStart);

        m_runningMgrs.addAll(shallStart.keySet());

        for (Object item : shallStart.values()) {
            ((IManagers) item).startManager();
        }

        // The state is recorded once the new managers are running, but before the stopped ones are
        // swapped out.
        m_state.set(newState);

        // Placeholders are installed last and the stopped entries leave the running set, so a
        // later updateState will create them again if its state needs them.
        setManagers(shallStop);
        m_runningMgrs.removeAll(shallStop.keySet());
    }

    private final boolean isMgrRunning(ManagersStorage.EMgrs mgr) {
        return m_runningMgrs.contains(mgr);
    }

    /**
     * Decides per state which entries run. NORMAL runs all of them and BGSLEEP runs only CHKNET.
     * CRASH_REPORT, INIT, SUSPENDED and PUSH_ONLY run none, so a move to any of those stops every
     * running entry. Any other state throws IllegalStateException inside updateState's first loop,
     * before any field or the running set has changed.
     */
    private final boolean shouldRunMgr(AppState state, ManagersStorage.EMgrs mgr) {
        boolean shouldRun = false;

        switch (state) {
            case BGSLEEP: {
                switch (mgr) {
                    case CHKNET:
                        shouldRun = true;
                        break;
                    default:
                        shouldRun = false;
                        break;
                }
                break;
            }

            case NORMAL:
                shouldRun = true;
                break;
            case CRASH_REPORT:
            case INIT:
            case SUSPENDED:
            case PUSH_ONLY:
                shouldRun = false;
                break;
            default:
                throw new IllegalStateException("Unknown app state " + state);
        }

        return shouldRun;
    }

    /**
     * Writes each map value into the field for its key, casting it to that field's interface. An
     * empty map changes nothing, and a value of the wrong type fails with ClassCastException at
     * the cast. The default branch is reached only if EMgrs gains an entry that has no case here.
     */
    private final void setManagers(Map set) {
        for (Object item : set.entrySet()) {
            Map.Entry inMap = (Map.Entry) item;
            switch ((EMgrs) inMap.getKey()) {
                case CHKNET: {
                    checkNetworkHelper = (ICheckNetworkHelper) inMap.getValue();
                    break;
                }
                case JNIMETHODS: {
                    jniMethods = (JniMethodConvention) inMap.getValue();
                    break;
                }
                case SRVCONNSTATE: {
                    serverConnectionStateHandler = (IConnectionChangesHandler) inMap.getValue();
                    break;
                }
                case LOGINFORM: {
                    loginFormsStateHelper = (ILoginFormsStateHelper) inMap.getValue();
                    break;
                }
                case CONFMGR: {
                    conferenceManager = (IConferenceManager) inMap.getValue();
                    break;
                }
                case CODECMGR: {
                    codecManager = (ICodecHelper) inMap.getValue();
                    break;
                }
                case NOTIFSTORAGE: {
                    notificationsStorage = (INotificationsStorage) inMap.getValue();
                    break;
                }
                case CALLHISTDB: {
                    callHistoryDatabaseManager = (ICallHistoryDatabaseManager) inMap.getValue();
                    break;
                }
                case CHATHISTDB: {
                    chatHistoryDatabaseManager = (IChatHistoryDatabaseManager) inMap.getValue();
                    break;
                }
                case AUDIOMGR: {
                    audioManager = (IAudioManager) inMap.getValue();
                    break;
                }
                case VIDEOMGR: {
                    videoManager = (IVideoManager) inMap.getValue();
                    break;
                }
                case VIBRATIONMGR: {
                    vibrationManager = (IVibrationManager) inMap.getValue();
                    break;
                }
                case BATTERYMGR: {
                    batteryHelper = (IBatteryHelper) inMap.getValue();
                    break;
                }
                case LOGCATMGR: {
                    logcatHelper = (ILogcat) inMap.getValue();
                    break;
                }
                default: {
                    throw new IllegalStateException("Unknown type in set");
                }
            }

        }
    }

    /**
     * Returns whatever instance the entry's field holds at this moment, real or placeholder, typed
     * as the common IManagers interface used for configure, start and stop.
     */
    private IManagers getManager(EMgrs id) {
        IManagers manager;
        switch (id) {
            case CHKNET: {
                manager = checkNetworkHelper;
                break;
            }
            case JNIMETHODS: {
                manager = jniMethods;
                break;
            }
            case SRVCONNSTATE: {
                manager = serverConnectionStateHandler;
                break;
            }
            case LOGINFORM: {
                manager = loginFormsStateHelper;
                break;
            }
            case CONFMGR: {
                manager = conferenceManager;
                break;
            }
            case CODECMGR: {
                manager = codecManager;
                break;
            }
            case NOTIFSTORAGE: {
                manager = notificationsStorage;
                break;
            }
            case CALLHISTDB: {
                manager = callHistoryDatabaseManager;
                break;
            }
            case CHATHISTDB: {
                manager = chatHistoryDatabaseManager;
                break;
            }
            case AUDIOMGR: {
                manager = audioManager;
                break;
            }
            case VIDEOMGR: {
                manager = videoManager;
                break;
            }
            case VIBRATIONMGR: {
                manager = vibrationManager;
                break;
            }
            case BATTERYMGR: {
                manager = batteryHelper;
                break;
            }

            case LOGCATMGR: {
                manager = logcatHelper;
                break;
            }
            default: {
                throw new IllegalStateException("Unknown type");
            }
        }
        return manager;
    }

    public static void wrongStateNotify(Object info) {
    }

    /**
     * Each entry pairs a factory for the real manager with one for its placeholder. Every call
     * builds a new object, so an entry that is stopped and started again gets a fresh real
     * instance, not the one it had before. CHKNET and SRVCONNSTATE build their real managers from
     * App.getAppContext().
     */
    private enum EMgrs {
        JNIMETHODS {
            @Override
            public final IManagers createManager() {
                return new JniMethods();
            }

            @Override
            public final IManagers createManagerFake() {
                return new JniDummy();
            }
        },
        CONFMGR {
            @Override
            public final IManagers createManager() {
                return new ConferenceManager();
            }

            @Override
            public final IManagers createManagerFake() {
                return new ConferenceManagerFake();
            }
        },
        CHKNET {
            @Override
            public final IManagers createManager() {
                return new NetworkStateHandler(App.getAppContext());
            }

            @Override
            public final IManagers createManagerFake() {
                return new CheckNetworkHelperFake();
            }
        },
        SRVCONNSTATE {
            @Override
            public final IManagers createManager() {
                return new ServerConnectionStateHandler(App.getAppContext());
            }

            @Override
            public final IManagers createManagerFake() {
                return new ConnectionChangesHandlerFake();
            }
        },
        LOGINFORM {
            @Override
            public final IManagers createManager() {
                return new LoginFormsStateHelper();
            }

            @Override
            public final IManagers createManagerFake() {
                return new LoginFormsStateHelperFake();
            }
        },
        CODECMGR {
            @Override
            public final IManagers createManager() {
                return new CodecManager();
            }

            @Override
            public final IManagers createManagerFake() {
                return new CodecManagerFake();
            }
        },
        NOTIFSTORAGE {
            @Override
            public final IManagers createManager() {
                return new NotificationsStorage();
            }

            @Override
            public final IManagers createManagerFake() {
                return new NotificationsStorageFake();
            }
        },
        CALLHISTDB {
            @Override
            public final IManagers createManager() {
                return new CallsHistoryDatabaseManager();
            }

            @Override
            public final IManagers createManagerFake() {
                return new CallsHistoryDatabaseManagerFake();
            }
        },
        CHATHISTDB {
            @Override
            public final IManagers createManager() {
                return new ChatHistoryDatabaseManager();
            }

            @Override
            public final IManagers createManagerFake() {
                return new ChatHistoryDatabaseManagerFake();
            }
        },
        AUDIOMGR {
            @Override
            public final IManagers createManager() {
                return new AudioHelper();
            }

            @Override
            public final IManagers createManagerFake() {
                return new AudioManagerFake();
            }
        },
        VIBRATIONMGR {
            @Override
            public final IManagers createManager() {
                return new VibrationManager();
            }

            @Override
            public final IManagers createManagerFake() {
                return new VibrationManagerFake();
            }
        },
        VIDEOMGR {
            @Override
            public final IManagers createManager() {
                return new VideoManager();
            }

            @Override
            public final IManagers createManagerFake() {
                return new VideoManagerFake();
            }
        },
        LOGCATMGR {
            @Override
            public final IManagers createManager() {
                return new LogcatHelper();
            }

            @Override
            public final IManagers createManagerFake() {
                return new LogcatHelperFake();
            }
        },
        BATTERYMGR {
            @Override
            public final IManagers createManager() {
                return new BatteryHelper();
            }

            @Override
            public final IManagers createManagerFake() {
                return new BatteryHelperFake();
            }
        };

        public abstract IManagers createManager();

        public abstract IManagers createManagerFake();
    }

    private void runStartManagerList(Collection starterList) {
        Iterator it = starterList.iterator();
        while (it.hasNext()) {
            Object starter = null;
            starter = it.next();
            getManager((EMgrs) starter).startManager();
        }
    }

    private void runStopManagerList(Collection destructorList) {
        Iterator it = destructorList.iterator();
        while (it.hasNext()) {
            Object destructor = null;
            destructor = it.next();
            getManager((EMgrs) destructor).stopManager();
        }
    }


    /**
     * getJniManager and getCheckNetworkHelper return their field without a check. The other
     * getters report a placeholder through wrongState before returning it. In every case the
     * caller still receives the placeholder rather than null.
     */
    private class LogicManagersHolder extends ManagersStorage.ManagersHolderBase implements IManagersStorage.LogicManagers {

        private LogicManagersHolder() {
        }

        @Override
        public JniMethodConvention getJniManager() {
            return ManagersStorage.this.jniMethods;
        }

        @Override
        public ICheckNetworkHelper getCheckNetworkHelper() {
            return ManagersStorage.this.checkNetworkHelper;
        }

        @Override
        public IConnectionChangesHandler getConnectionChangesHandler() {
            if (ManagersStorage.this.serverConnectionStateHandler instanceof ConnectionChangesHandlerFake) {
                this.wrongState(ManagersStorage.this.serverConnectionStateHandler);
            }

            return ManagersStorage.this.serverConnectionStateHandler;
        }

        @Override
        public ILoginFormsStateHelper getLoginFormsStateHelper() {
            if (ManagersStorage.this.loginFormsStateHelper instanceof LoginFormsStateHelperFake) {
                this.wrongState(ManagersStorage.this.loginFormsStateHelper);
            }

            return ManagersStorage.this.loginFormsStateHelper;
        }

        @Override
        public IConferenceManager getConferenceManager() {
            if (ManagersStorage.this.conferenceManager instanceof ConferenceManagerFake) {
                this.wrongState(ManagersStorage.this.conferenceManager);
            }

            return ManagersStorage.this.conferenceManager;
        }

        @Override
        public ICodecHelper getCodecManager() {
            if (ManagersStorage.this.codecManager instanceof CodecManagerFake) {
                this.wrongState(ManagersStorage.this.codecManager);
            }

            return ManagersStorage.this.codecManager;
        }

    }

    private class DataManagersHolder extends ManagersStorage.ManagersHolderBase implements IManagersStorage.DataManagers {

        /**
         * Created with the holder and never swapped by updateState, so preferences can be reached
         * in every application state.
         */
        private final PreferenceHolder mPreferenceHolder = new PreferenceHolder();

        private DataManagersHolder() {
        }

        @Override
        public INotificationsStorage getNotificationsStorage() {
            if (ManagersStorage.this.notificationsStorage instanceof NotificationsStorageFake) {
                this.wrongState(ManagersStorage.this.notificationsStorage);
            }

            return ManagersStorage.this.notificationsStorage;
        }

        @Override
        public ICallHistoryDatabaseManager getCallDbManager() {
            if (ManagersStorage.this.callHistoryDatabaseManager instanceof CallsHistoryDatabaseManagerFake) {
                this.wrongState(ManagersStorage.this.callHistoryDatabaseManager);
            }

            return ManagersStorage.this.callHistoryDatabaseManager;
        }

        @Override
        public IChatHistoryDatabaseManager getChatDbManager() {
            if (ManagersStorage.this.chatHistoryDatabaseManager instanceof ChatHistoryDatabaseManagerFake) {
                this.wrongState(ManagersStorage.this.chatHistoryDatabaseManager);
            }

            return ManagersStorage.this.chatHistoryDatabaseManager;
        }

        @Override
        public IPreferenceHolder getPreferenceHolder() {
            return mPreferenceHolder;
        }
    }

    private class HardwareManagersHolder extends ManagersStorage.ManagersHolderBase implements IManagersStorage.HardwareManagers {
        /**
         * senderAcquire is a single on/off flag, so capture is held at most once however many
         * times it is requested. receiverAcquire counts render users, so playback is acquired by
         * the first user and released by the last.
         */
        private final AtomicBoolean senderAcquire = new AtomicBoolean(false);
        private final AtomicInteger receiverAcquire = new AtomicInteger(0);

        private HardwareManagersHolder() {
        }

        @Override
        public IAudioManager getAudio() {
            if (ManagersStorage.this.audioManager instanceof AudioManagerFake) {
                this.wrongState(ManagersStorage.this.audioManager);
            }

            return ManagersStorage.this.audioManager;
        }

        @Override
        public IVideoManager getVideo() {
            if (ManagersStorage.this.videoManager instanceof VideoManagerFake) {
                this.wrongState(ManagersStorage.this.videoManager);
            }

            return ManagersStorage.this.videoManager;
        }

        @Override
        public IVibrationManager getVibrationManager() {
            if (ManagersStorage.this.vibrationManager instanceof VibrationManagerFake) {
                this.wrongState(ManagersStorage.this.vibrationManager);
            }

            return ManagersStorage.this.vibrationManager;
        }

        @Override
        public IBatteryHelper getBattery() {
            if (ManagersStorage.this.batteryHelper instanceof BatteryHelperFake) {
                this.wrongState(ManagersStorage.this.batteryHelper);
            }

            return ManagersStorage.this.batteryHelper;
        }

        @Override
        public void hardwareAcquireSender() {
            // Only the caller that flips the flag from false to true starts the conference and
            // acquires capture; later calls do nothing until a release. getAudio reads this
            // storage's field, so outside NORMAL capture is requested from the placeholder and
            // reported through wrongState.
            if (this.senderAcquire.compareAndSet(false, true)) {
                App.getManagers().getAppLogic().getConferenceManager().startConference();
                this.getAudio().hardwareAudioCaptureAcquire();
            }

        }

        @Override
        public void hardwareAcquireReceiver() {
            // Example: two acquires take the count from 0 to 1 to 2, and only the first requests
            // audio render. One release brings it back to 1 and leaves render held; the next
            // release reaches 0 and releases it.
            int val = receiverAcquire.incrementAndGet();
            if (val == 1) {
                this.getAudio().hardwareAudioRenderAcquire();
            }

        }

        @Override
        public void hardwareReleaseSender() {
            // A release without a matching acquire fails the compare and does nothing, so capture
            // is released at most once per acquire.
            if (this.senderAcquire.compareAndSet(true, false)) {
                this.getAudio().hardwareAudioCaptureReleaseSync();
            }

        }

        @Override
        public void hardwareReleaseReceiver() {
            // Example: a release at count 0 gives -1 and skips the render release; the reset puts
            // the count back to 0, so the next acquire again reaches 1 and requests render.
            // Because the reset uses compareAndSet, a value changed by another thread in between
            // is left as that thread set it.
            int val = receiverAcquire.decrementAndGet();
            if (val == 0) {
                this.getAudio().hardwareAudioRenderReleaseSync();
            } else if (val <= 0) {
                // more releases than acquires: reset the counter
                receiverAcquire.compareAndSet(val, 0);
            }
        }

    }

    /**
     * Shared by the four holders, so every placeholder hand-out goes through the single static
     * wrongStateNotify hook.
     */
    private static class ManagersHolderBase {
        protected void wrongState(Object c) {
            wrongStateNotify(c);
        }
    }

    private class UtilsManagersHolder extends ManagersStorage.ManagersHolderBase implements IManagersStorage.UtilsManagers {

        private UtilsManagersHolder() {
        }

        @Override
        public ILogcat getLogcat() {
            // Same check as the other holders: a placeholder is reported and then still returned.
            if (ManagersStorage.this.logcatHelper instanceof LogcatHelperFake) {
                this.wrongState(ManagersStorage.this.logcatHelper);
            }

            return ManagersStorage.this.logcatHelper;
        }
    }
}
