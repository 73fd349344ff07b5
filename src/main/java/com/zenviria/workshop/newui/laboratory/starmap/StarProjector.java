/*
 * Static math that carries a star from equatorial coordinates to a screen pixel. The chain is
 * julianDayUtc, then localSiderealTimeHours, then equatorialToHorizontal for each star, then
 * horizontalToWorldNwu, then worldToDevice with the sensor matrix, and finally
 * projectDeviceToScreen. Nothing is stored between calls, and the void methods write into arrays
 * the caller supplies.
 */
package com.zenviria.workshop.newui.laboratory.starmap;

/**
 * 天文坐标投影与 3D 管线。
 * <p>
 * 世界系：x=东，y=北，z=天顶；方位角从正北向东为正。
 * 设备系用 {@link android.hardware.SensorManager#getRotationMatrix} 的范式：v_world = R * v_dev，
 * 故 v_dev = Rᵀ * v_world。
 */
public final class StarProjector {

    private StarProjector() {
    }

    /**
     * 本地恒星时（小时）。longitude 以东经为正。
     */
    public static double localSiderealTimeHours(double jdUtc, double longitudeDegEast) {
        // Example: GMST 350° at longitude 20° gives 370 % 360 = 10°, which is 0.667 h; GMST 5° at
        // longitude -20° gives -15°, which wraps to 345°, or 23 h.
        double gmst = greenwichMeanSiderealTimeDeg(jdUtc);
        double lst = gmst + longitudeDegEast;
        // Java's % keeps the sign of the dividend, so negative results are wrapped separately
        // below.
        lst %= 360.0;
        if (lst < 0.0) {
            lst += 360.0;
        }
        return lst / 15.0;
    }

    /**
     * @return [altitudeDeg, azimuthDeg]，azimuth 北=0 顺时针（东=90）
     */
    public static double[] equatorialToHorizontal(double raHours, double decDeg, double latDeg, double lstHours) {
        // Folds the hour angle into [-12, 12]; for example, LST 1 h and RA 23 h give -22, which
        // becomes 2, two hours west of the meridian.
        double ha = lstHours - raHours;
        while (ha < -12.0) {
            ha += 24.0;
        }
        while (ha > 12.0) {
            ha -= 24.0;
        }
        double haRad = Math.toRadians(ha * 15.0);
        double decRad = Math.toRadians(decDeg);
        double latRad = Math.toRadians(latDeg);
        double sinAlt = Math.sin(decRad) * Math.sin(latRad) + Math.cos(decRad) * Math.cos(latRad) * Math.cos(haRad);
        // Rounding can push the sum slightly past ±1, which would make asin return NaN.
        sinAlt = clamp(sinAlt, -1.0, 1.0);
        double altRad = Math.asin(sinAlt);

        double sinHa = Math.sin(haRad);
        double cosHa = Math.cos(haRad);
        double sinDec = Math.sin(decRad);
        // On the meridian (ha 0), y is 0 and x reduces to sin(dec − lat), which is negative when
        // dec < lat, so atan2 gives 180° (due south). A positive hour angle makes y negative and
        // lands the result between 180° and 360°, the western half.
        double y = -sinHa * Math.cos(decRad);
        double x = Math.cos(latRad) * sinDec - Math.sin(latRad) * Math.cos(decRad) * cosHa;
        double azRad = Math.atan2(y, x);
        double azDeg = Math.toDegrees(azRad);
        if (azDeg < 0.0) {
            azDeg += 360.0;
        }
        double altDeg = Math.toDegrees(altRad);
        return new double[]{altDeg, azDeg};
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * 地平坐标 → 世界单位向量（z 向上，x 指东，y 指北）。
     */
    public static void horizontalToWorldNwu(double altDeg, double azDeg, double[] out) {
        double alt = Math.toRadians(altDeg);
        double az = Math.toRadians(azDeg);
        double ca = Math.cos(alt);
        // Azimuth 90 (east) gives (1, 0, 0) and altitude 90 gives (0, 0, 1). out needs at least 3
        // slots.
        out[0] = ca * Math.sin(az);
        out[1] = ca * Math.cos(az);
        out[2] = Math.sin(alt);
    }

    /**
     * v_dev = Rᵀ * v_world。
     */
    public static void worldToDevice(float[] R, double[] world, float[] outDev) {
        // Narrowed to float because R comes from the sensor as float.
        float x = (float) world[0];
        float y = (float) world[1];
        float z = (float) world[2];
        // Reads R by column, which multiplies by the transpose of the row-major matrix; for a
        // rotation matrix the transpose is its inverse.
        outDev[0] = R[0] * x + R[3] * y + R[6] * z;
        outDev[1] = R[1] * x + R[4] * y + R[7] * z;
        outDev[2] = R[2] * x + R[5] * y + R[8] * z;
    }

    /**
     * 设备系坐标投影到屏幕像素（原点在左上角），-z 为前方。
     * 返回 null 表示点在相机后方不可见。
     */
    public static float[] projectDeviceToScreen(float dx, float dy, float dz, int width, int height,
                                                  float fovHDeg) {
        // Forward is −z in device axes, so z here is the depth in front of the screen. Points at
        // depth 0.02 or less, behind or almost on the camera plane, return null.
        float z = -dz;
        if (z <= 0.02f) {
            return null;
        }
        // Pinhole projection: the focal length in pixels is half the width over tan(fovH/2). For
        // example, width 1000 and fovH 60° give about 866, so dx 0.5 at depth 1 lands at x ≈ 933.
        double tanHalf = Math.tan(Math.toRadians(fovHDeg * 0.5));
        float sx = width * 0.5f + (float) (dx / z * (width * 0.5 / tanHalf));
        // The vertical scale simplifies to the same focal length as the horizontal one, giving
        // square pixels. y is subtracted because screen y grows downward, and Math.max guards the
        // division when width is 0.
        float sy =
                height * 0.5f - (float) (dy / z * (height * 0.5 / (height / (double) Math.max(1, width) * tanHalf)));
        return new float[]{sx, sy};
    }

    public static double greenwichMeanSiderealTimeDeg(double jdUtc) {
        // Counts days and Julian centuries from JD 2451545.0; at that instant the result is
        // 280.46061837°.
        double d = jdUtc - 2451545.0;
        double t = d / 36525.0;
        double gmst = 280.46061837 + 360.98564736629 * d + 0.000387933 * t * t - t * t * t / 38710000.0;
        gmst %= 360.0;
        if (gmst < 0.0) {
            gmst += 360.0;
        }
        return gmst;
    }

    public static double julianDayUtc(long unixMillis) {
        // The Unix epoch is JD 2440587.5 and a day is 86,400,000 ms, so 0 ms maps to 2440587.5.
        return 2440587.5 + unixMillis / 86_400_000.0;
    }
}
