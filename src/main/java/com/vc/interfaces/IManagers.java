package com.vc.interfaces;

/**
 * Lifecycle of a manager kept in ManagersStorage: every new manager is configured before any of
 * them is started, and a manager is stopped before its placeholder replaces it.
 */
public interface IManagers {
    void configureManager();
    void startManager();
    void stopManager();
}
