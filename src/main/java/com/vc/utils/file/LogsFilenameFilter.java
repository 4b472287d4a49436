package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The log files: the system log LogcatHelper writes and the engine's file log.
 */
public class LogsFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".log");
    }
}
