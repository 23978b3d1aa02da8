package com.norbetro.valtetro.utils;

public class GeoUtils {

    private static final double DEF_PI = Math.PI;
    private static final double DEF_2PI = 2 * Math.PI;
    private static final double DEF_PI180 = Math.PI / 180.0;
    /** Earth radius in metres. */
    private static final double DEF_R = 6370693.5;
    /** A leave-home distance above this (metres) is taken for a jumped fix, not a real move. */
    private static final double MAX_LEAVE_HOME_DISTANCE = 100000;

    /** True for a real fix: inside the coordinate ranges and not the 0,0 of "no location". */
    public static boolean locationValid(double lon, double lat) {
        if (lon == 0 && lat == 0) {
            return false;
        }
        return lon >= -180 && lon <= 180 && lat >= -90 && lat <= 90;
    }

    /**
     * Distance in metres between two nearby points (planar approximation: the longitude
     * difference is scaled by the cosine of the latitude).
     */
    public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
        double ew1 = lon1 * DEF_PI180;
        double ns1 = lat1 * DEF_PI180;
        double ew2 = lon2 * DEF_PI180;
        double ns2 = lat2 * DEF_PI180;
        double dew = ew1 - ew2;
        // Takes the shorter way round the 180° meridian.
        if (dew > DEF_PI) {
            dew = DEF_2PI - dew;
        } else if (dew < -DEF_PI) {
            dew = DEF_2PI + dew;
        }
        double dx = DEF_R * Math.cos(ns1) * dew;
        double dy = DEF_R * (ns1 - ns2);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** True when a distance from home is positive and short enough to be a real move. */
    public static boolean distanceLeaveHomeReasonable(double distance) {
        return distance > 0 && distance < MAX_LEAVE_HOME_DISTANCE;
    }
}
