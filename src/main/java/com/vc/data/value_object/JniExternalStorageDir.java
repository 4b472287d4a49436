package com.vc.data.value_object;

/**
 * The directory the engine writes its external files to; null until it is set.
 */
public class JniExternalStorageDir {
    public String path;
}
