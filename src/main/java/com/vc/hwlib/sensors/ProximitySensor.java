package com.vc.hwlib.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.vc.app.App;
import com.vc.utils.convertvalues.DateTimeHelper;

/**
 * The proximity sensor helper.
 */

public class ProximitySensor implements SensorEventListener {

    private static final String TAG = ProximitySensor.class.getSimpleName();

    private OnSensorTriggeredListener mSensorListener;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private static boolean isProximitySensorEnabled = false;

    /**
     * Prepare the {@link android.hardware.Sensor.TYPE_PROXIMITY} the variables.
     */
    public ProximitySensor() {
        mSensorManager = (SensorManager) App.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (App.getConfig().isDebug)
            Log.i(TAG, "Accuracy changed: " + String.valueOf(accuracy));
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        float maxDistance = mProximity.getMaximumRange();
        if (App.getConfig().isDebug)
            Log.i(TAG, "distance = " + distance + "timestamp = " + DateTimeHelper.getTimeStringWithMilis(event.timestamp / 1000) + " getMaximumRange=" + maxDistance);

        isProximitySensorEnabled = true;
        // Near when the distance is below the sensor's maximum range
        OnSensorTriggeredListener sensorListener = mSensorListener;
        if (sensorListener != null)
            sensorListener.onSensorTriggered(distance < maxDistance);
    }

    /**
     * Register sensor listener.
     *
     * @param sensorListener the {@link android.hardware.Sensor.TYPE_PROXIMITY} callbacks listener
     */
    public void registerListener(OnSensorTriggeredListener sensorListener) {
        mSensorListener = sensorListener;
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Unregister {@link android.hardware.Sensor.TYPE_PROXIMITY} listener.
     */
    public void unregisterListener() {
        mSensorListener = null;
        mSensorManager.unregisterListener(this);
        isProximitySensorEnabled = false;
    }

    public static boolean isProximitySensorEnabled() {
        return isProximitySensorEnabled;
    }

    /**
     * The {@link android.hardware.Sensor.TYPE_PROXIMITY} values listener.
     */
    public interface OnSensorTriggeredListener {

        /**
         * Called when {@link android.hardware.Sensor.TYPE_PROXIMITY} value change.
         *
         * @param isCurrentlyNear True, if current {@link android.hardware.Sensor.TYPE_PROXIMITY}
         *                        value is near, False, id far.
         */
        void onSensorTriggered(boolean isCurrentlyNear);
    }
}
