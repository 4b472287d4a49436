package com.vc.interfaces;

/**
 * The battery manager slot of ManagersStorage.
 */
public interface IBatteryHelper extends IManagers {
}
