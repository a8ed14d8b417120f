package com.meldavex.rx.awtboot;

import com.meldavex.rx.awtboot.dependencies.IMask;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An alpha-only color model where the 0 pixels do not display.
 */
public class AlphaOnlyColorModel extends ColorModel {
    private static final float ROUNDING_HALF = 0.5F;

    private final int nPixelsPerStorage;

    private final int maxSampleValue;

    private final float sampleToColorFactor;

    private final float colorToSampleFactor;

    private final IMask mask;

    /**
     * Constructs the model
     * @param depth The depth of the desired pixel data
     * @param isAlphaPremultiplied {@code true} if the alpha components are already multiplied by the other color
     *          components. If {@code false}, the non-alpha components are assumed not to be pre-multiplied.
     * @param mask The bitmask which defines the available bits within a byte
     * @throws IllegalArgumentException if bits per pixel >= 8 (use a non-pixel-packed ColorModel), or it doesn't offer
     *          pixels which fit evenly into 32-bit Integer storage
     */
    public AlphaOnlyColorModel(final int depth, final boolean isAlphaPremultiplied, final IMask mask) {
        // Four components with only alpha given 8 bits, so red, green and blue always read as 0.
        // Depth 1 gives BITMASK transparency and deeper pixels TRANSLUCENT. Only depths 1, 2 and 4
        // pass both checks below.
        super(depth, new int[] {0, 0, 0, 8} , ColorSpace.getInstance(ColorSpace.CS_sRGB),
            true, isAlphaPremultiplied, (depth == 1) ? BITMASK : TRANSLUCENT, DataBuffer.TYPE_BYTE);

        if (getPixelSize() >= 8) {
            throw new IllegalArgumentException("Use a standard (non-pixel-packed) DirectColorModel object for "
                + "this depth; " + depth);
        }

        if (32 % getPixelSize() != 0) {
            throw new IllegalArgumentException("Alpha-only pixels must fit evenly in Integer storage; " // NON-NLS
                + "invalid depth: " + depth); // NON-NLS
        }

        this.mask = mask;
        // For example, depth 2 packs 16 pixels into each int, and depth 1 packs 32.
        nPixelsPerStorage = 32 / getPixelSize();
        maxSampleValue = mask.nBits(getPixelSize());
        // These scale between the sample range 0..maxSampleValue and the color range 0..byteMask.
        // With maxSampleValue 3 and byteMask 255, sample 1 maps to 85.
        sampleToColorFactor = 1f / maxSampleValue * mask.byteMask();
        colorToSampleFactor = 1f / mask.byteMask() * maxSampleValue;
    }

    @Override
    @NotNull
    public SampleModel createCompatibleSampleModel(final int w, final int h) {
        // Ceiling division, so a partial int still covers the row tail. For example, w = 33 at
        // depth 1 needs 2 ints per row.
        final int storageStride = ((w + nPixelsPerStorage - 1) / nPixelsPerStorage);

        // MultiPixelPackedSampleModel reports TYPE_BYTE as its transfer type for pixel strides up
        // to 8 bits, so isCompatibleSampleModel still matches this model's TYPE_BYTE.
        return new MultiPixelPackedSampleModel(DataBuffer.TYPE_INT, w, h, getPixelSize(), storageStride,
                0);
    }

    /**
     * Returns the maximum number of pixels fitting into a storage element (int).
     * @return The amount of pixels per entry in the image data buffers
     */
    public int getNPixelsPerStorage() {
        return nPixelsPerStorage;
    }

    /**
     * Returns the maximum value for each sample in the pixel.
     * @return The maximum value
     */
    public int getMaxSampleValue() {
        return maxSampleValue;
    }

    @Override
    public int getRGB(final int pixel) {
        // Only the alpha byte is set; RGB stays 0.
        return (getAlpha(pixel) << 24);
    }

    @Override
    public int getRGB(final Object inData) {
        return (getAlpha(inData) << 24);
    }

    @Override
    public int getAlpha(final Object inData) {
        final byte[] samples = (byte[]) inData;
        // The byte cast sign-extends, and the mask strips those high bits before scaling.
        return (getAlpha(mask.byteMask() & (int) samples[0]));
    }

    @Override
    public int getBlue(final int pixel) {
        return (0);
    }

    @Nullable
    @Override
    public int[] getComponents(final Object pixel, int[] components, int offset) {
        // Components are laid out R, G, B, A. A new array is already zero-filled, so only the
        // offset is advanced to the alpha slot.
        if (components != null) {
            components[offset++] = 0;
            components[offset++] = 0;
            components[offset++] = 0;
        } else {
            components = new int[offset + getNumComponents()];
            offset += 3;
        }
        components[offset] = getAlpha(pixel);

        return (components);
    }

    @Override
    public int getAlpha(final int pixel) {
        // Rounds to nearest, then clamps so float error cannot exceed byteMask.
        final int color = (int) (sampleToColorFactor * (float) pixel + ROUNDING_HALF);
        return (color <= mask.byteMask()) ? color : mask.byteMask();
    }

    @Nullable
    @Override
    public Object getDataElements(final int rgb, final Object pixel) {
        // Only the alpha byte of the ARGB value matters; the color bits are ignored.
        final int rgbAlpha = (rgb >> 24) & mask.byteMask();
        final byte[] samples;

        if (pixel == null) {
            samples = new byte[1];
        } else {
            samples = (byte[]) pixel;
        }

        samples[0] = (byte) getAlphaSample(rgbAlpha);
        return (samples);
    }

    @Nullable
    @Override
    public Object getDataElements(final int[] components, final int offset, final Object obj) {
        final byte[] samples;
        if (obj == null) {
            samples = new byte[1];
        } else {
            samples = (byte[]) obj;
        }

        // Index offset + 3 is the alpha component; the first three are ignored.
        samples[0] = (byte) getAlphaSample(components[offset + 3]);

        return samples;
    }

    public int getAlphaSample(final int color) {
        // This is the inverse of getAlpha's scaling, rounded and clamped to maxSampleValue.
        final int sample = (int) (colorToSampleFactor * (float) color + ROUNDING_HALF);
        return (sample <= maxSampleValue) ? sample : maxSampleValue;
    }

    @Override
    public int getGreen(final int pixel) {
        return (0);
    }

    @Override
    public int getRed(final int pixel) {
        return (0);
    }

    @Override
    public boolean isCompatibleRaster(final Raster raster) {
        return isCompatibleSampleModel(raster.getSampleModel());
    }

    @Override
    public boolean isCompatibleSampleModel(final SampleModel sm) {
        return (sm instanceof MultiPixelPackedSampleModel) &&
            (sm.getNumBands() == 1) &&
            (sm.getTransferType() == getTransferType());
    }

    /**
     * The premultiplication flag is ignored and the same instance is returned.
     */
    @Override
    public ColorModel coerceData(final WritableRaster raster, final boolean isAlphaPremultiplied) {
        //
        // The raster data is left untouched; this model is returned unchanged.
        //
        return this;
    }
}
