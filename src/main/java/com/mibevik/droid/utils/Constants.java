/*
 * Two mutable static distance thresholds, both initialised to 300.
 */
package com.mibevik.droid.utils;

public class Constants {
    public static float DISTANCE_TO_CHK_OUT = 300.0f;
    public static float DISTANCE_FILTER= 300.0f;
}
