package com.vc.interfaces;

/**
 * Captures the system log into the app log file.
 */
public interface ILogcat extends IManagers {
    void prepareNewLogFile();
    /**
     * A null file name writes to the file made by prepareNewLogFile.
     */
    void start(String fileName);
    void stop();
}
