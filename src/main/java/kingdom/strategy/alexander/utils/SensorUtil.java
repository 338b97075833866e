package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorUtil {

    public static boolean isSensorAvailable(Context con) {
        SensorManager sm = (SensorManager) con.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /** True when the samples are not all equal (a real device moves a little). */
    public static boolean checkSensorValuesDifference(float[] values) {
        for (float v : values) {
            if (v != values[0]) {
                return true;
            }
        }
        return false;
    }
}
