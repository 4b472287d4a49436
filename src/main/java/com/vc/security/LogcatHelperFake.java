package com.vc.security;

import com.vc.interfaces.ILogcat;

/**
 * This placeholder is installed while the logcat slot is not running. It captures nothing.
 */
public class LogcatHelperFake implements ILogcat {
    @Override
    public void prepareNewLogFile() {

    }

    @Override
    public void start(String fileName) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }
}
