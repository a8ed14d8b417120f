package com.meldavex.rx.xserver.dix.colormap;

/**
 * Enumeration to specify a primary color.
 */
public enum PrimaryColor {
    /**
     * Declared red, green, blue, so ordinal() runs from 0 to 2.
     */
    Red,
    Green,
    Blue
};
