package com.lanvano.health.android.utils;

/**
 * Distances between fixes and estimates from a step count. sex is 0 for a man, 1 for a woman;
 * height is in cm.
 */
public class DistanceUtils {
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle distance in km between two WGS-84 points.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /**
     * Distance in km: the stride is 41.5% of the height for a man, 41.3% for a woman, so 1000
     * steps at 180 cm make 0.747 km.
     */
    public static float getDistanceByStep(int step, int height, int sex) {
        float stride = height * (sex == 0 ? 0.415f : 0.413f);
        return step * stride / 100000f;
    }

    /**
     * kcal for the distance of the steps: weight (70 kg for a man, 60 kg for a woman) times km,
     * times 1.036 when running (type 1) or 0.8 when walking.
     */
    public static float getCalorieByStep(int step, int height, int sex, int type) {
        float weight = sex == 0 ? 70f : 60f;
        return weight * getDistanceByStep(step, height, sex) * (type == 1 ? 1.036f : 0.8f);
    }
}
