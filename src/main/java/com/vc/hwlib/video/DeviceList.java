package com.vc.hwlib.video;

import android.os.Build;

/**
 * Device models whose cameras need their own camera API choice.
 */
public class DeviceList {

    /**
     * {manufacturer, model} of the devices whose camera is an external (USB) one; none is known
     * yet.
     */
    private static final String[][] EXTERNAL_CAMERA_DEVICES = {};

    private DeviceList() {
    }

    public static DeviceList getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final DeviceList INSTANCE = new DeviceList();
    }

    public boolean isInTheExternalCameraDevicesList() {
        for (String[] device : EXTERNAL_CAMERA_DEVICES) {
            if (is(device[0], device[1])) {
                return true;
            }
        }
        return false;
    }

    public boolean isSony_E5823() {
        return is("Sony", "E5823");
    }

    public boolean isHuaweiBLN_L21() {
        return is("HUAWEI", "BLN-L21");
    }

    public boolean isSony_H8324() {
        return is("Sony", "H8324");
    }

    /**
     * Build.MANUFACTURER and Build.MODEL are read at each call and compared ignoring case.
     */
    private static boolean is(String manufacturer, String model) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER) && model.equalsIgnoreCase(Build.MODEL);
    }
}
