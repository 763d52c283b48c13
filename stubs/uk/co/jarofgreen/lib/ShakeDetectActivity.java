// Stand-in for the jarofgreen shake-detection library, which no package registry serves: it
// listens to the accelerometer while the activity is resumed and tells its listeners of a shake.
package uk.co.jarofgreen.lib;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class ShakeDetectActivity implements SensorEventListener {
    /** A reading this many times gravity counts as a shake. */
    static final float SHAKE_FORCE = 2.5f;
    /** Readings this close to the last shake (in ns of sensor time) belong to it. */
    static final long SHAKE_GAP_NS = 1000000000L;

    private final SensorManager sensorManager;
    private final List<ShakeDetectActivityListener> listeners = new ArrayList<ShakeDetectActivityListener>();
    private long lastShake;

    public ShakeDetectActivity(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void addListener(ShakeDetectActivityListener listener) {
        listeners.add(listener);
    }

    public void onResume() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onPause() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (force >= SHAKE_FORCE && (lastShake == 0 || event.timestamp - lastShake > SHAKE_GAP_NS)) {
            lastShake = event.timestamp;
            for (ShakeDetectActivityListener listener : listeners) {
                listener.shakeDetected();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
