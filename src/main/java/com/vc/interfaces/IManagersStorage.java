package com.vc.interfaces;

import com.vc.data.enums.AppState;
import com.vc.jnilib.convention.JniMethodConvention;

/**
 * Registry of the app managers, grouped in four holders. A holder getter returns whatever is
 * installed at the moment of the call, the real manager or its placeholder.
 */
public interface IManagersStorage {

    LogicManagers getAppLogic();
    DataManagers getData();
    HardwareManagers getHardware();
    UtilsManagers getUtils();

    /**
     * Starts the managers that run in newState and puts placeholders in place of the ones that
     * don't.
     */
    void updateState(AppState oldState, AppState newState);

    interface LogicManagers {
        JniMethodConvention getJniManager();
        ICheckNetworkHelper getCheckNetworkHelper();
        IConnectionChangesHandler getConnectionChangesHandler();
        ILoginFormsStateHelper getLoginFormsStateHelper();
        IConferenceManager getConferenceManager();
        ICodecHelper getCodecManager();
    }

    interface DataManagers {
        INotificationsStorage getNotificationsStorage();
        ICallHistoryDatabaseManager getCallDbManager();
        IChatHistoryDatabaseManager getChatDbManager();
        IPreferenceHolder getPreferenceHolder();
    }

    /**
     * Besides the hardware managers, counts the users of audio capture and render.
     */
    interface HardwareManagers {
        IAudioManager getAudio();
        IVideoManager getVideo();
        IVibrationManager getVibrationManager();
        IBatteryHelper getBattery();

        void hardwareAcquireSender();
        void hardwareAcquireReceiver();
        void hardwareReleaseSender();
        void hardwareReleaseReceiver();
    }

    interface UtilsManagers {
        ILogcat getLogcat();
    }
}
