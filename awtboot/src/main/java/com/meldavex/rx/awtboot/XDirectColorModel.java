/*
 * Converts between packed pixel values and colour components through a colormap's visual and
 * per-channel lookup tables. When reading a pixel, the visual extracts each channel's sample, and
 * the red, green and blue tables turn that sample into a colour masked by the byte mask; alpha is
 * rescaled arithmetically instead. When writing, each component is scaled by xrgb to a protocol
 * value, the colormap picks the best sample for it, and the visual packs the samples into one
 * pixel. Equality and hashing cover the colormap, the tables and the alpha maximum, but not the
 * helpers.
 */
package com.meldavex.rx.awtboot;

import com.meldavex.rx.awtboot.dependencies.IDataBufferHelper;
import com.meldavex.rx.awtboot.dependencies.IDirectColorColormap;
import com.meldavex.rx.awtboot.dependencies.IMask;
import com.meldavex.rx.awtboot.dependencies.ISampleModelHelper;
import com.meldavex.rx.awtboot.dependencies.IXRGB;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Direct color model backed by a colormap.
 */
public class XDirectColorModel extends ColorModel {
    /**
     * Added before truncating to int so that non-negative scaled values round to the nearest
     * integer instead of down.
     */
    private static final float ROUNDING_HALF = 0.5F;

    /**
     * Supplies the visual (depth, bit counts, channel masks, sample extraction and packing) and
     * the best-match searches, and it takes part in equals and hashCode.
     */
    @NotNull
    protected final IDirectColorColormap colormap;

    /**
     * This field and the two helpers below are left out of equals and hashCode, so two models that
     * differ only in these helpers compare equal.
     */
    @OmitFromEqualsAndHashCode
    protected final IMask mask;

    @OmitFromEqualsAndHashCode
    protected final IXRGB xrgb;

    @OmitFromEqualsAndHashCode
    protected final ISampleModelHelper sampleModelHelper;

    /**
     * This is the same array the colormap's ColorBandData holds, not a copy, and it is indexed by
     * the red sample taken from a pixel, so every sample the visual can yield must be a valid
     * index.
     */
    protected final byte[] reds;

    protected final byte[] greens;

    protected final byte[] blues;

    /**
     * The largest alpha sample when the visual has alpha, otherwise 0; it is the divisor in
     * getAlphaColor, which only divides when the alpha size is not Byte.SIZE.
     */
    protected final int maxAlphaSample;

    /**
     * Constructs the model.
     * @param colormap The colormap to pull translation data from
     * @param mask The target-agnostic mask to apply when accessing single-byte data.
     * @param xrgb Helper which scales colors to protocol values
     * @param dataBufferHelper A target-specific helper which helps with factory operations on DataBuffer
     * @param sampleModelHelper A target-specific helper which helps with factory operations on SampleModel
     */
    public XDirectColorModel(@NotNull final IDirectColorColormap colormap,
                             final IMask mask,
                             final IXRGB xrgb,
                             final IDataBufferHelper dataBufferHelper,
                             final ISampleModelHelper sampleModelHelper) {
        // Depth, bit counts and the alpha flag all come from the visual; colours are never
        // premultiplied, transparency follows the alpha flag, and the helper picks the transfer
        // type for the depth.
        super(colormap.getIVisual().getDepth(),
                colormap.getIVisual().getColorModelBitCounts(),
                ColorSpace.getInstance(ColorSpace.CS_sRGB),
                colormap.getIVisual().isAlphaPresent(),
                false,
                (colormap.getIVisual().isAlphaPresent()) ? TRANSLUCENT : OPAQUE,
                dataBufferHelper.getDataType(colormap.getIVisual().getDepth()));

        // The tables are read once here, and the model keeps the arrays it received.
        final ColorBandData data = colormap.getColorModelColors();
        this.colormap = colormap;
        this.mask = mask;
        this.xrgb = xrgb;
        this.sampleModelHelper = sampleModelHelper;
        this.reds = data.reds;
        this.greens = data.greens;
        this.blues = data.blues;
        // The alpha component size is only consulted when the visual has alpha; without it the
        // maximum stays 0.
        maxAlphaSample = (colormap.getIVisual().isAlphaPresent())
                ? mask.nBits(getComponentSize(3)) : 0;
    }

    /**
     * Checks identity, then the exact runtime class, then ColorModel's own equality, and finally
     * compares the alpha maximum, the colormap and the three tables by content.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (null == o || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final XDirectColorModel that = (XDirectColorModel) o;

        return maxAlphaSample == that.maxAlphaSample &&
                colormap.equals(that.colormap) &&
                Arrays.equals(blues, that.blues) &&
                Arrays.equals(greens, that.greens) &&
                Arrays.equals(reds, that.reds);

    }

    /**
     * Mixes the same fields that equals compares, each multiplied by 31, so that equal models hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + colormap.hashCode();
        result = 31 * result + ((null != reds) ? Arrays.hashCode(reds) : 0);
        result = 31 * result + ((null != greens) ? Arrays.hashCode(greens) : 0);
        result = 31 * result + ((null != blues) ? Arrays.hashCode(blues) : 0);
        result = 31 * result + maxAlphaSample;
        return result;
    }

    /**
     * Without alpha this returns the full byte mask, meaning fully opaque; with alpha the visual
     * extracts the sample and getAlphaColor rescales it.
     */
    @Override
    public int getAlpha(final int pixel) {
        if (hasAlpha()) {
            final int sample = colormap.getIVisual().getAlpha(pixel);
            return getAlphaColor(sample);
        }
        //
        // This is per documentation
        //
        return mask.byteMask();
    }

    /**
     * An 8-bit alpha sample is already a colour and is returned unchanged; other sizes map
     * sample/maxAlphaSample onto the byte mask, rounded and capped. For example, with a maximum of
     * 3 and a mask of 255, sample 2 gives 2/3*255+0.5=170.5, which becomes 170.
     */
    protected int getAlphaColor(final int sample) {
        if (getComponentSize(3) != Byte.SIZE) {
            final int color = (int) (sample * (1f / (float) maxAlphaSample) * (float) mask.byteMask() + ROUNDING_HALF);
            return Math.min(color, mask.byteMask());
        }
        return sample;
    }

    @Override
    public int getBlue(final int pixel) {
        final int sample = colormap.getIVisual().getBlueSample(pixel);
        return getBlueColor(sample);
    }

    /**
     * Masking turns the signed table byte into a non-negative colour; a sample past the table's
     * length throws ArrayIndexOutOfBoundsException.
     */
    protected int getBlueColor(final int sample) {
        return blues[sample] & mask.byteMask();
    }

    /**
     * Writes red, green and blue at offset through offset+2, and alpha at offset+3 only when there
     * is alpha; a caller-supplied array must have room for these.
     */
    @Override
    @NotNull
    public int[] getComponents(final int pixel, @Nullable int[] components, final int offset) {
        if (components == null) {
            components = new int[offset + getNumComponents()];
        }

        components[offset] = getRed(pixel);
        components[offset + 1] = getGreen(pixel);
        components[offset + 2] = getBlue(pixel);
        if (hasAlpha()) {
            components[offset + 3] = getAlpha(pixel);
        }

        return components;
    }

    @NotNull
    @Override
    public int[] getComponents(final Object pixel, @Nullable int[] components, final int offset) {
        // The pixel object must be an int[] holding the packed pixel in element 0; any other array
        // type fails the cast.
        int[] samples = (int[]) pixel;
        return getComponents(samples[0], components, offset);
    }

    protected int getRedColor(final int sample) {
        return reds[sample] & mask.byteMask();
    }

    protected int getGreenColor(final int sample) {
        return greens[sample] & mask.byteMask();
    }

    /**
     * Splits an ARGB int into channels, turns each into a colormap sample and lets the visual pack
     * them; the given int[] is reused, or a new one is created.
     */
    @Nullable
    @Override
    public Object getDataElements(final int rgb, final Object pixel) {
        //
        // Only integer transfer types are supported here.
        //
        if (getTransferType() != DataBuffer.TYPE_INT) {
            throw new UnsupportedOperationException("This method has not been implemented for transferType "
                    + transferType);
        }

        int red = (rgb >> 16) & mask.byteMask();
        int grn = (rgb >> 8) & mask.byteMask();
        int blu = rgb & mask.byteMask();
        // Without alpha, 0 is passed to the packer unchanged.
        int alp = (hasAlpha()) ? (rgb >> 24) & mask.byteMask() : 0;

        red = getRedSample(red);
        grn = getGreenSample(grn);
        blu = getBlueSample(blu);

        if (hasAlpha()) {
            alp = getAlphaSample(alp);
        }

        final int[] samples;

        if (pixel != null) {
            samples = (int[]) pixel;
        } else {
            samples = new int[1];
        }

        samples[0] = colormap.getIVisual().getPixelForSamples(red, grn, blu, alp);

        return samples;
    }

    /**
     * The colour is first scaled to a protocol value, and the colormap then returns the best red
     * sample for it; green and blue follow the same pattern.
     */
    protected int getRedSample(final int red) {
        return colormap.findBestRedPixel(xrgb.scaledProtocolColor(red));
    }

    protected int getGreenSample(final int grn) {
        return colormap.findBestGreenPixel(xrgb.scaledProtocolColor(grn));
    }

    protected int getBlueSample(final int blu) {
        return colormap.findBestBluePixel(xrgb.scaledProtocolColor(blu));

    }

    /**
     * The inverse of getAlphaColor: with a maximum of 3 and a mask of 255, colour 170 gives
     * 170/255*3+0.5=2.5, which truncates to 2.
     */
    protected int getAlphaSample(final int color) {
        if (getComponentSize(3) != Byte.SIZE) {
            final int sample = (int) (color * (1f / (float) mask.byteMask()) * (float) maxAlphaSample + ROUNDING_HALF);
            return Math.min(sample, maxAlphaSample);
        }

        return color;
    }

    /**
     * Reads red, green and blue from offset through offset+2, and reads offset+3 only when there
     * is alpha; unlike the int overload, it does not check the transfer type.
     */
    @Nullable
    @Override
    public Object getDataElements(final int[] components, final int offset, final Object obj) {
        final int[] samples;
        if (obj != null) {
            samples = (int[]) obj;
        } else {
            // Output holds the packed pixel in element 0.
            samples = new int[1];
        }

        final int red = getRedSample(components[offset]);
        final int grn = getGreenSample(components[offset + 1]);
        final int blu = getBlueSample(components[offset + 2]);

        // Without alpha, the alpha sample stays 0.
        final int alp = (hasAlpha()) ? getAlphaSample(components[offset + 3]) : 0;

        samples[0] = colormap.getIVisual().getPixelForSamples(red, grn, blu, alp);

        return samples;
    }

    @Override
    public int getGreen(final int pixel) {
        final int sample = colormap.getIVisual().getGreenSample(pixel);
        return getGreenColor(sample);
    }

    @Override
    public int getRed(final int pixel) {
        final int sample = colormap.getIVisual().getRedSample(pixel);
        return getRedColor(sample);
    }

    @Override
    public boolean isCompatibleRaster(final Raster raster) {
        return isCompatibleSampleModel(raster.getSampleModel());
    }

    /**
     * A sample model is compatible only if it is single-pixel-packed, has one band per component,
     * uses the same transfer type, and has bit masks equal to the visual's channel masks.
     */
    @Override
    public boolean isCompatibleSampleModel(final SampleModel sm) {
        boolean result = false;

        //
        // Compare against the visual's own channel masks.
        //
        if (sm instanceof SinglePixelPackedSampleModel &&
                getNumComponents() == sm.getNumBands() &&
                getTransferType() == sm.getTransferType()) {
            final SinglePixelPackedSampleModel sppsm = (SinglePixelPackedSampleModel) sm;
            final int[] bitMasks = sppsm.getBitMasks();

            // The length check comes before any indexing, and without alpha the short-circuit
            // skips bitMasks[3] entirely.
            if (bitMasks.length == getNumComponents() &&
                    bitMasks[0] == colormap.getIVisual().getRedMask() &&
                    bitMasks[1] == colormap.getIVisual().getGreenMask() &&
                    bitMasks[2] == colormap.getIVisual().getBlueMask() &&
                    ((!hasAlpha()) || bitMasks[3] == colormap.getIVisual().getAlphaMask())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Delegates to the helper using the depth and the visual's sample-model bit masks.
     */
    @Override
    public SampleModel createCompatibleSampleModel(final int w, final int h) {
        //
        // Use the visual's own sample model bit masks.
        //
        return sampleModelHelper.getDirectSampleModel(w, h, colormap.getIVisual().getDepth(),
                colormap.getIVisual().getSampleModelBitMasks());
    }
}
