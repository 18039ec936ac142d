/*
 * Device capability checks: whether the package manager reports a camera feature, a fixed answer
 * for distance support, and an info-level log of every sensor the SensorManager lists.
 */
package com.tordalor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class CapabilityUtil {

    private static final String TAG = "CapabilityUtil";

    public static boolean isCameraAvailable( Context context ) {
        return context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA );
    }

    public static boolean deviceSupportsDistance() {
        return false;
    }

    public static void dumpAvailableSensors( Context context ) {

        SensorManager sensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE );
        // TYPE_ALL returns sensors of every type, and each one is logged with its toString text.
        List<Sensor> deviceSensors = sensorManager.getSensorList( Sensor.TYPE_ALL );

        for ( Sensor currentSensor : deviceSensors ) {
            Log.i( TAG, currentSensor.toString() );
        }
    }
}
