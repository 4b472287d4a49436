package com.vc.utils.file;

import android.content.Context;
import android.util.Log;

import com.vc.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files of the app: the cache directory holds what is collected, external storage what is handed
 * out.
 */
public class AppFilesHelper {
    private static final String TAG = "AppFilesHelper";

    /**
     * Zips the files the filter picks into the cache directory.
     *
     * @param sourceDir where the files are, null for the cache directory
     * @return the zip file, null when it can't be written
     */
    public static File collectFiles(String zipName, FilenameFilter filter, File sourceDir) {
        File cacheDir = App.getAppContext().getCacheDir();
        File dir = sourceDir == null ? cacheDir : sourceDir;
        File zip = new File(cacheDir, zipName);
        File[] files = dir.listFiles(filter);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && !file.equals(zip)) {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        copy(new FileInputStream(file), out);
                        out.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "can't write " + zip, e);
            return null;
        }
        return zip;
    }

    /**
     * Copies the named files of the cache directory to the app's directory in external storage.
     */
    public static void copyToExternalStorageFromCache(String[] names) {
        Context context = App.getAppContext();
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            Log.e(TAG, "no external storage");
            return;
        }
        for (String name : names) {
            File from = new File(context.getCacheDir(), name);
            try (OutputStream out = new FileOutputStream(new File(externalDir, name))) {
                copy(new FileInputStream(from), out);
            } catch (IOException e) {
                Log.e(TAG, "can't copy " + from, e);
            }
        }
    }

    /**
     * Deletes name from the app's directory in external storage and returns the path to write it
     * anew, or null when there is no external storage.
     */
    public static String deleteExternalAppFile(String name) {
        File externalDir = App.getAppContext().getExternalFilesDir(null);
        if (externalDir == null) {
            Log.e(TAG, "no external storage");
            return null;
        }
        File file = new File(externalDir, name);
        if (file.exists()) {
            file.delete();
        }
        return file.getAbsolutePath();
    }

    /**
     * Copies all of in to out and closes in.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }
}
