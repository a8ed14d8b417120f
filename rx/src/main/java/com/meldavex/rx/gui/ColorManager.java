/*
 * Builds one shared palette of UIResource colors from the look and feel's list selection
 * background and serves it through getters. The instance is made on the first getInstance call, so
 * the palette reflects the look and feel installed at that moment and is never recomputed.
 * getMutedColorHSB tones the base color down. colorInit then uses the muted hue and saturation for
 * the rollover, border and very light shades; the other entries are fixed colors.
 */
package com.meldavex.rx.gui;

import java.awt.Color;

import javax.swing.JList;
import javax.swing.plaf.ColorUIResource;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UseJBColor")
public class ColorManager {
    private ColorUIResource roll;
    private ColorUIResource border;
    private ColorUIResource select;
    private ColorUIResource foregroundSelect;
    private ColorUIResource foreground;
    private ColorUIResource gradientDark;
    private ColorUIResource gradientLight;
    private ColorUIResource gradientVeryLight;
    private ColorUIResource gradientForeground;

    /**
     * The JVM initializes this holder class once, on first access from getInstance, so the
     * instance is created lazily and without explicit locking.
     */
    private static class ColorManagerHolder {

        @NotNull
        private static final ColorManager instance = new ColorManager();
    }

    public static ColorManager getInstance() {
        return ColorManagerHolder.instance;
    }

    private ColorManager() {
        // Derive the palette from the look and feel's list selection color.
        JList list = new JList<>();

        colorInit(list.getSelectionBackground());
    }

    /**
     * Creates a light or less saturated version of the given color based on a HSB color space representation
     *
     * @param base Color to convert
     *
     * @return a float array in HSB ordering with the values (0-1, 0-1, 0-1) corresponding to a muted color
     */
    public static float[] getMutedColorHSB(Color base) {
        float[] hsbVals = new float[3];

        Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), hsbVals);

        float baseHue = hsbVals[0];
        float baseSat = hsbVals[1];
        float baseBri = hsbVals[2];

        // Bright colors lose 0.1 brightness, and a mid-range saturation gains 0.1. For example,
        // bri 0.8 and sat 0.5 become 0.7 and 0.6. The 0.2 to 0.85 window keeps the raised
        // saturation below 0.95.
        if (baseBri > 0.7f) {
            baseBri -= 0.1f;

            if (baseSat > 0.2f && baseSat < 0.85f) {
                baseSat += 0.10f;
            }
        }

        // Dark colors gain 0.2, so 0.3 becomes 0.5. A color lowered by the branch above stays
        // above 0.6, so at most one branch changes brightness.
        if (baseBri < 0.4f) {
            baseBri += .2f;
        }

        // Set the new HSB values.
        hsbVals[0] = baseHue;
        hsbVals[1] = baseSat;
        hsbVals[2] = baseBri;

        return hsbVals;
    }

    /**
     * Each derived shade sets its own brightness, so the muted brightness is discarded here.
     */
    private void colorInit(Color base) {
        float[] hsbVals = getMutedColorHSB(base);

        // Get the HSB values calculated above.
        float baseHue = hsbVals[0];
        float baseSat = hsbVals[1];

        @SuppressWarnings("DuplicateStringLiteralInspection")
        ColorUIResource CORPORATE_BLUE = new ColorUIResource(new Color(0,121,239));
        @SuppressWarnings("UseJBColor")
        ColorUIResource CORPORATE_WHITE = new ColorUIResource(Color.WHITE);

        select = CORPORATE_BLUE;
        foregroundSelect = CORPORATE_WHITE;
        foreground = new ColorUIResource(Color.black);
        // Ensure tabs don't look incredibly saturated.
        roll = new ColorUIResource(Color.getHSBColor(baseHue, baseSat > 0.3f ? 0.3f : baseSat, 0.95f));
        border = new ColorUIResource(Color.getHSBColor(baseHue, baseSat, 0.3f));

        gradientDark = CORPORATE_BLUE;
        gradientLight = CORPORATE_BLUE;
        // Saturation is capped at 0.05, so a muted saturation of 0.6 yields a nearly white tint at
        // brightness 0.95.
        gradientVeryLight = new ColorUIResource(Color.getHSBColor(baseHue, baseSat > 0.05f ? 0.05f : baseSat, 0.95f));
        gradientForeground = new ColorUIResource(Color.white);
    }


    /**
     * Picks black when brightness minus a fifth of saturation exceeds 0.6, else white. For
     * example, bri 0.9 and sat 0.5 give 0.8, which is black, while bri 0.7 and sat 0.6 give 0.58,
     * which is white.
     */
    private static Color foregroundForColor(float sat, float bri) {
        @SuppressWarnings("UseJBColor")
        Color foreground = (bri - (0.2*sat) > 0.6 ? Color.black : Color.white);
        return foreground;
    }

    public ColorUIResource getSelectionButtonRolloverColor() {
        return roll;
    }

    public ColorUIResource getSelectionButtonSelectedColor() {
        return select;
    }

    public ColorUIResource getSelectionButtonBorderColor() {
        return border;
    }

    public ColorUIResource getSelectionButtonSelectedForegroundColor() {
        return foregroundSelect;
    }

    public ColorUIResource getSelectionButtonForegroundColor() {
        return foreground;
    }

    public ColorUIResource getGradientDark() {
        return gradientDark;
    }

    public ColorUIResource getGradientLight() {
        return gradientLight;
    }

    public ColorUIResource getGradientVeryLight() {
        return gradientVeryLight;
    }

    public ColorUIResource getGradientForeground() {
        return gradientForeground;
    }

}
