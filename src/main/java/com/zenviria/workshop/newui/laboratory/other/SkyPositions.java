/*
 * Turns a Unix time and a place into sun and moon positions. sun and moon each reduce the time to
 * days from a fixed epoch, work out the body's ecliptic longitude and latitude, and convert these
 * to right ascension and declination. Both then share horizontal for the step into azimuth and
 * altitude at the observer's latitude and longitude. Angles are radians inside and degrees at the
 * boundaries.
 */
package com.zenviria.workshop.newui.laboratory.other;

/**
 * Where the sun and the moon stand in the sky for a time and a place, by the low-precision
 * formulas of the "Astronomy Answers" articles (aa.quae.nl, position of the sun and of the
 * planets): accurate to a fraction of a degree, enough to point at them.
 * Results are {azimuth, altitude} in degrees: azimuth clockwise from north, altitude above the
 * horizon.
 */
final class SkyPositions {
    private static final double RAD = Math.PI / 180;
    /** Obliquity of the ecliptic. */
    private static final double E = RAD * 23.4397;

    private SkyPositions() {
    }

    /**
     * The sun's ecliptic latitude is taken as 0. l is the mean anomaly m, corrected by the
     * three-term sine series in center, plus constant offsets.
     */
    static double[] sun(long timeMillis, double latitude, double longitude) {
        double d = daysSinceJ2000(timeMillis);
        double m = RAD * (357.5291 + 0.98560028 * d);
        double center = RAD * (1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m));
        double l = m + center + RAD * 102.9372 + Math.PI;
        return horizontal(d, latitude, longitude, rightAscension(l, 0), declination(l, 0), false);
    }

    /**
     * The moon's longitude gets one sine correction driven by meanAnomaly, and its latitude b
     * swings within about ±5.1 degrees with meanDistance.
     */
    static double[] moon(long timeMillis, double latitude, double longitude) {
        double d = daysSinceJ2000(timeMillis);
        double meanLongitude = RAD * (218.316 + 13.176396 * d);
        double meanAnomaly = RAD * (134.963 + 13.064993 * d);
        double meanDistance = RAD * (93.272 + 13.229350 * d);
        double l = meanLongitude + RAD * 6.289 * Math.sin(meanAnomaly);
        double b = RAD * 5.128 * Math.sin(meanDistance);
        return horizontal(d, latitude, longitude, rightAscension(l, b), declination(l, b), true);
    }

    private static double daysSinceJ2000(long timeMillis) {
        // Milliseconds become days, shifted so that 0 is the reference epoch. For example, Unix
        // time 0 gives 0 - 0.5 + 2440588 - 2451545 = -10957.5.
        return timeMillis / 86400000.0 - 0.5 + 2440588 - 2451545;
    }

    private static double rightAscension(double l, double b) {
        return Math.atan2(Math.sin(l) * Math.cos(E) - Math.tan(b) * Math.sin(E), Math.cos(l));
    }

    private static double declination(double l, double b) {
        return Math.asin(Math.sin(b) * Math.cos(E) + Math.cos(b) * Math.sin(E) * Math.sin(l));
    }

    private static double[] horizontal(double d, double latitude, double longitude, double ra, double dec, boolean refract) {
        double phi = RAD * latitude;
        // The first term gains about 360.99 degrees per day as the Earth turns. Adding the
        // longitude and subtracting ra gives how far the body has turned past the local meridian.
        double hourAngle = RAD * (280.16 + 360.9856235 * d) + RAD * longitude - ra;
        // Measured from the south, westward.
        double azimuth = Math.atan2(Math.sin(hourAngle), Math.cos(hourAngle) * Math.sin(phi) - Math.tan(dec) * Math.cos(phi));
        double altitude = Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(hourAngle));
        // Only the moon call passes refract true, and only positive altitudes are corrected.
        if (refract && altitude > 0) {
            // The air lifts a body near the horizon by up to half a degree.
            altitude += 0.0002967 / Math.tan(altitude + 0.00312536 / (altitude + 0.08901179));
        }
        // Shifting the south-based angle by 180 turns it into a bearing from north in [0, 360).
        // Due south (0) becomes 180, and -90 becomes 90, which is east.
        double fromNorth = (Math.toDegrees(azimuth) + 180) % 360;
        return new double[]{fromNorth, Math.toDegrees(altitude)};
    }
}
