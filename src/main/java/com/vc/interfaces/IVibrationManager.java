package com.vc.interfaces;

/**
 * The vibration manager slot of ManagersStorage.
 */
public interface IVibrationManager extends IManagers {
}
