/*
 * Holds the point, as latitude and longitude in degrees, where the club map opens when no pin is
 * saved.
 */
package com.zalmenix.Sailor.utils;

/**
 * Fixed values of the app.
 */
public class Config {

    /**
     * Where the club map opens, at zoom 3, when no pin has been saved: the centre of Australia.
     */
    public static final double CENTRE_LOCATION_LAT = -25.2744;
    public static final double CENTRE_LOCATION_LONG = 133.7751;
}
