package com.meldavex.rx.xserver.dix.colormap;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstraction of a single color ramp.
 *
 */
public abstract class ColorBand implements IColorBand, Serializable
    {
    /** Array of color intensities, each expressed as an X Protocol intensity value. */
    @NotNull
    protected final int[] colors;

    /**
     * Converts a color component expressed as an 8-bit unsigned number (as in Java) into an equivalent 16-bit unsigned
     * number (as in X Protocol).
     * @param colorComponent
     *      An int having only 8 bits of significance.
     * @return
     *      A value repeating the 8-bit input value in the lower 16 bits.
     */
    public static int protocolColor(int colorComponent)
        {
        // For example, 0x12 becomes 0x1212, so 0xFF maps to 0xFFFF.
        return ((colorComponent << 8) | colorComponent) & XRGB.MAXPROTOCOLINTENSITY;
        }

    public ColorBand(int indexBits)
        {
        colors = new int[1 << indexBits];
        // Runs in the constructor before subclass fields exist; it writes colors[] directly and,
        // being final, cannot be overridden.
        computeColorRamp();
        }

    /**
     * Intensity values are ramped equally across the indices from 0 to XRGB.MAXPROTOCOLINTENSITY.
     */
    protected final void computeColorRamp()
        {
        // indexBits must be at least 1; a one-entry band would divide by zero here. With indexBits
        // 2 the ramp is 0, M/3, 2M/3, M, where M is the maximum intensity.
        int maxSampleIntensity = getSize() - 1;

        for (int i = 0; i <= maxSampleIntensity; ++i)
            {
            colors[i] = (i * XRGB.MAXPROTOCOLINTENSITY) / maxSampleIntensity;
            }
        }

    @Override
    public final int getSize()
        {
        return colors.length;
        }

    @Override
    public int getColor(int i)
        {
        return colors[i];
        }

    @Override
    public final void setColor(int i, int color)
        {
        // The range check is done once here, before subclasses choose where the value is stored.
        if (color > XRGB.MAXPROTOCOLINTENSITY)
            { throw new IllegalStateException("An illegal X Protocol color value was given"); }

        privateSetColor(i, color);
        }

    /**
     * Storage hook that subclasses override to redirect where a color is kept.
     */
    protected void privateSetColor(int i, int color)
        {
        colors[i] = color;
        }

    @Override
    public boolean equals(@Nullable Object obj)
        {
        if (this == obj)
            { return true; }
        if (obj == null || getClass() != obj.getClass())
            { return false; }
        ColorBand colorBand = (ColorBand)obj;
        return Arrays.equals(colors, colorBand.colors);
        }

    @Override
    public int hashCode()
        {
        return Arrays.hashCode(colors);
        }
    }
