package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The files of a crash report left in the cache directory: copied crash dumps and files named
 * crash*.
 */
public class CrashFileNameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".dmp") || name.startsWith("crash");
    }
}
