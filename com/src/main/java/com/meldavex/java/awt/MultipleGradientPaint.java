/*
 * Holds the settings that every multi-stop gradient paint shares, after validating and copying
 * them: stop fractions, one colour per stop, the cycle method, the blend colour space and the
 * gradient transform. The constructor copies every mutable input and the getters hand out fresh
 * copies, so neither side can change the other's arrays or transform. Transparency is fixed once
 * from the colours' alpha.
 */
package com.meldavex.java.awt;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;

/**
 * Base of paints that blend between several colours placed at fractions 0..1 of the gradient, for
 * gradient shapes that java.awt does not offer. A subclass maps each pixel to a fraction in its
 * MultipleGradientPaintContext.
 */
public abstract class MultipleGradientPaint implements Paint {

    /** What is painted outside the fractions 0..1. */
    public static enum CycleMethod {
        /** The end colours are extended. */
        NO_CYCLE,
        /** The gradient runs back and forth. */
        REFLECT,
        /** The gradient starts again. */
        REPEAT
    }

    /** The colour space in which the colours are blended. */
    public static enum ColorSpaceType {
        SRGB,
        /**
         * Colour channels are converted to linear light before blending and back to sRGB
         * afterwards, while alpha is blended as stored.
         */
        LINEAR_RGB
    }

    /**
     * The protected fields hold this paint's own copies, which subclasses read directly; the
     * public getters copy them again.
     */
    protected final float[] fractions;
    protected final Color[] colors;
    protected final CycleMethod cycleMethod;
    protected final ColorSpaceType colorSpace;
    protected final AffineTransform gradientTransform;
    private final int transparency;

    /**
     * @param fractions  the positions of the colours, increasing within 0..1
     * @param colors     one colour for each fraction
     */
    protected MultipleGradientPaint(float[] fractions, Color[] colors, CycleMethod cycleMethod,
                                    ColorSpaceType colorSpace, AffineTransform gradientTransform) {
        // A null element inside colors is not caught here; it fails with a NullPointerException at
        // getAlpha below.
        if (fractions == null || colors == null || cycleMethod == null || colorSpace == null
                || gradientTransform == null) {
            throw new NullPointerException("Gradient arguments cannot be null");
        }
        // Only the lengths are checked. The order and 0..1 range of the fractions are left to the
        // caller, and a single stop is allowed.
        if (fractions.length != colors.length || colors.length == 0) {
            throw new IllegalArgumentException("Fractions and colors must have the same, non-zero length");
        }
        this.fractions = fractions.clone();
        this.colors = colors.clone();
        this.cycleMethod = cycleMethod;
        this.colorSpace = colorSpace;
        // Copied so that later changes to the caller's transform don't move this gradient.
        this.gradientTransform = new AffineTransform(gradientTransform);

        // One colour with alpha below 255 makes the whole paint TRANSLUCENT. For example, red with
        // new Color(0, 0, 255, 128) gives TRANSLUCENT, while red with blue gives OPAQUE.
        boolean opaque = true;
        for (Color color : colors) {
            opaque &= color.getAlpha() == 0xFF;
        }
        transparency = opaque ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
    }

    /**
     * Returns a new copy on each call, so a caller may modify it freely.
     */
    public final float[] getFractions() {
        return fractions.clone();
    }

    public final Color[] getColors() {
        return colors.clone();
    }

    public final CycleMethod getCycleMethod() {
        return cycleMethod;
    }

    public final ColorSpaceType getColorSpace() {
        return colorSpace;
    }

    /**
     * A new transform on each call, for the same reason.
     */
    public final AffineTransform getTransform() {
        return new AffineTransform(gradientTransform);
    }

    @Override
    public final int getTransparency() {
        return transparency;
    }
}
