package com.vc.hwlib.video;

import com.vc.model.DeviceModel;

import java.util.ArrayList;

/**
 * Device models whose cameras need their own camera API choice.
 */
public class DeviceList {

    /**
     * The devices whose camera is an external (USB) one; none is known yet.
     */
    private final ArrayList externalCameraDevices = new ArrayList();

    private DeviceList() {
    }

    public static DeviceList getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final DeviceList INSTANCE = new DeviceList();
    }

    public boolean isInTheExternalCameraDevicesList() {
        return externalCameraDevices.contains(DeviceModel.current());
    }

    public boolean isSony_E5823() {
        return DeviceModel.current().equals(new DeviceModel("Sony", "E5823"));
    }

    public boolean isHuaweiBLN_L21() {
        return DeviceModel.current().equals(new DeviceModel("HUAWEI", "BLN-L21"));
    }

    public boolean isSony_H8324() {
        return DeviceModel.current().equals(new DeviceModel("Sony", "H8324"));
    }
}
