package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The engine's crash dumps in the files directory.
 */
public class CrashDumpFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".dmp");
    }
}
