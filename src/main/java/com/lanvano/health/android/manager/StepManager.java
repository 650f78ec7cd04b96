package com.lanvano.health.android.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts the steps of a workout with the phone's step detector, for when no bracelet is
 * connected. The detector is listened to from startStepDetector until unregisterListener; steps
 * count only between startStep and pauseStep or stopStep, and stopStep sets the count back to 0.
 */
public class StepManager implements SensorEventListener {

    public interface OnStepChangeListener {
        /**
         * @param step the steps counted since the workout started
         */
        void onStep(int step);
    }

    private static StepManager instance;
    private Context mContext;
    private OnStepChangeListener mListener;
    private boolean counting;
    private int step;

    public static synchronized StepManager getInstance(Context context) {
        if (instance == null) {
            instance = new StepManager();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    private SensorManager sensorManager() {
        return (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Does nothing on a phone without a step detector.
     */
    public void startStepDetector() {
        Sensor detector = sensorManager().getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (detector != null) {
            sensorManager().registerListener(this, detector, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    public void setOnStepChangeListener(OnStepChangeListener listener) {
        mListener = listener;
    }

    public void startStep() {
        counting = true;
    }

    public void pauseStep() {
        counting = false;
    }

    public void stopStep() {
        counting = false;
        step = 0;
    }

    public void unregisterListener() {
        sensorManager().unregisterListener(this);
        mListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The detector reports each step as an event with the value 1.
        if (counting && event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            step += (int) event.values[0];
            if (mListener != null) {
                mListener.onStep(step);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
