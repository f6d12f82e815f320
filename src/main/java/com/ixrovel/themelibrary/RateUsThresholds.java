/*
 * Holds two fixed Integer arrays in ascending order. rateUsIntervals sets the counts at which
 * RateUsDialog.maybeShow prompts.
 */
package com.ixrovel.themelibrary;

public class RateUsThresholds {

    public static final Integer[] rateUsIntervals = {7, 14, 21, 28, 35, 42, 49, 56, 63, 70};

    public static final Integer[] rateUsCallCounts = {1, 3, 5, 7, 9, 11, 15, 18, 19, 21};

}
