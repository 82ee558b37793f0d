/*
 * Holds the fixed region list that RegionLoader turns into selectable items.
 */
package com.vd.vshining.settings;

/**
 * Region names and their mobile country codes; both arrays are index-aligned.
 */
public class CountryCodes {
    public static final String[] countryNames = {
            "Worldwide",
            "India",
            "Brazil",
            "Mexico",
            "Philippines",
            "Russia",
            "Peru",
            "Argentina"
    };
    /**
     * Read by the index of countryNames, so this array must be at least as long; -1 is the value
     * paired with "Worldwide".
     */
    public static final int[] mccCodes = {
            -1,
            404,
            724,
            334,
            515,
            250,
            716,
            722
    };
}
