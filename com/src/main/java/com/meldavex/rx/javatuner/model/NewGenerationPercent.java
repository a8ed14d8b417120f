/*
 * New-generation size choices whose ordinal doubles as the ratio, so constant order matters;
 * DEFAULT, at ordinal 0, has no ratio.
 */
package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.javatuner.view.JavaTunerResources;

public enum NewGenerationPercent {
    DEFAULT,
    PERCENT_50,
    PERCENT_33,
    PERCENT_25,
    PERCENT_20,
    PERCENT_167,
    PERCENT_143,
    PERCENT_125,
    PERCENT_11,
    PERCENT_10,
    PERCENT_09,
    PERCENT_083,
    PERCENT_077,
    PERCENT_071,
    PERCENT_067,
    PERCENT_063,
    PERCENT_059;


    /**
     * Example: PERCENT_33 has ordinal 2, so the ratio is 2.
     */
    public int getRatio() {
        if (ordinal() == 0) { // DEFAULT
            throw new IllegalArgumentException("Ratio is undefined for DEFAULT");
        }
        return ordinal();
    }

    @Override public String toString() {
        // The label key ends in the ordinal, e.g. "MainPMaxNewGen_LIST_1To3" for PERCENT_25.
        return JavaTunerResources.resources.getString("MainPMaxNewGen_LIST_1To" + ordinal());
    }
}
