package com.vc.model;

import android.os.Build;

/**
 * A device by manufacturer and model, as Build reports them. Equal when both match, ignoring case.
 */
public class DeviceModel {
    private final String mManufacturer;
    private final String mModel;

    public DeviceModel(String manufacturer, String model) {
        mManufacturer = manufacturer;
        mModel = model;
    }

    /**
     * The device the app runs on.
     */
    public static DeviceModel current() {
        return new DeviceModel(Build.MANUFACTURER, Build.MODEL);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceModel)) return false;
        DeviceModel that = (DeviceModel) o;
        return mManufacturer.equalsIgnoreCase(that.mManufacturer) && mModel.equalsIgnoreCase(that.mModel);
    }

    @Override
    public int hashCode() {
        return 31 * mManufacturer.toLowerCase().hashCode() + mModel.toLowerCase().hashCode();
    }
}
