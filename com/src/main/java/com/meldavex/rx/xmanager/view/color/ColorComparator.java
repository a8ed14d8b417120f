package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.xserver.ddx.mi.arc.MiComputeArcs;

import java.awt.Color;
import java.io.Serializable;
import java.util.Comparator;

/**
 * A Comparator for java.awt.Colors that compares them by hue, saturation
 * or brightness, depending on the compare type.
 * <p>
 * The constructor is private; use one of the static instances.
 */
public class ColorComparator implements Comparator<Color>, Serializable
{
    /**
     * A singleton to compare hues.
     */
    public static final ColorComparator hueComparator = new ColorComparator(0);

    /**
     * A singleton to compare saturations.
     */
    public static final ColorComparator saturationComparator = new ColorComparator(1);

    /**
     * A singleton to compare brightnesses.
     */
    public static final ColorComparator brightnessComparator = new ColorComparator(2);

    /**
     * These values are indexes into the float array filled by Color.RGBtoHSB (0 hue, 1 saturation,
     * 2 brightness), and the singletons above pass the same literals.
     */
    private static final int COMPARE_HUE = 0;
    private static final int COMPARE_SATURATION = 1;
    private static final int COMPARE_BRIGHTNESS = 2;
    private final int compareType;

    /**
     * Constructs a ColorComparator with a compare type.
     * <p>
     * Can be one of:
     * <ul>
     * <li>COMPARE_HUE</li>
     * <li>COMPARE_SATURATION</li>
     * <li>COMPARE_BRIGHTNESS</li>
     * </ul>
     * @param compType Comparison type.
     */
    private ColorComparator(int compType)
    {
        compareType = compType;
    }

    /**
     * Compare the two given Colors based on Hue (or Sat or Bri, giver the
     * compare type. See the constants).
     *
     * @param c1 java.awt.Color
     * @param c2 java.awt.Color
     * @return -1, 0, or 1 if c1 is respectively, less than, equal to, or greater
     * than c2 bases on Hue (or Sat or Bri).
     */
    public int compare(Color c1, Color c2)
    {
        // Fresh arrays are used on each call. Alpha is ignored, and a null color throws
        // NullPointerException.
        float[] hsbArrayOne = new float[3];
        float[] hsbArrayTwo = new float[3];
        Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), hsbArrayOne);
        Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), hsbArrayTwo);

        // Equality is decided by MiComputeArcs.dbEquals rather than ==. Only pairs it does not
        // treat as equal fall through to the strict less-than test.
        if (MiComputeArcs.dbEquals(hsbArrayOne[compareType], hsbArrayTwo[compareType])) return 0;
        return (hsbArrayOne[compareType] < hsbArrayTwo[compareType]) ? -1 : 1;
    }

    /**
     * Equality rests on the exact class and compareType, so a deserialized copy equals the
     * matching singleton.
     */
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        return (getClass() == obj.getClass()) && (compareType == ((ColorComparator) obj).compareType);
    }

    public int hashCode()
    {
        return compareType;
    }
}
