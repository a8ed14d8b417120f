/*
 * Turns a gradient paint's stops into pixels. The constructor samples the stops once into a
 * 256-entry ARGB table, blending neighbouring colours in sRGB or linear light, and picks an opaque
 * or translucent packed-int colour model. On each getRaster call, a subclass maps device pixels to
 * fractions and reads their colours through indexIntoGradientsArrays, which applies the cycle
 * method. The raster is reused between calls and dropped by dispose.
 */
package com.meldavex.java.awt;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * Paint context of a MultipleGradientPaint. The colours are blended once into a table of
 * GRADIENT_SIZE entries over the fractions 0..1; a subclass fills each raster by mapping its
 * pixels to fractions and looking them up with indexIntoGradientsArrays. The subclass applies the
 * transform and bounds it was given itself.
 */
public abstract class MultipleGradientPaintContext implements PaintContext {

    protected static final int GRADIENT_SIZE = 256;

    private static final ColorModel XRGB_MODEL = new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);

    protected final MultipleGradientPaint.CycleMethod cycleMethod;

    /** ARGB colours of the gradient, entry i at fraction i / (GRADIENT_SIZE - 1). */
    private final int[] gradient = new int[GRADIENT_SIZE];
    /**
     * Without alpha when every stop is opaque, otherwise default ARGB.
     */
    private final ColorModel model;
    /**
     * Reused while it is at least as large as the request. Each getRaster overwrites it, so a
     * raster returned earlier changes on the next call.
     */
    private WritableRaster saved;

    protected MultipleGradientPaintContext(MultipleGradientPaint mgp,
                                           ColorModel cm,
                                           Rectangle deviceBounds,
                                           Rectangle2D userBounds,
                                           AffineTransform t,
                                           RenderingHints hints,
                                           float[] fractions,
                                           Color[] colors,
                                           MultipleGradientPaint.CycleMethod cycleMethod,
                                           MultipleGradientPaint.ColorSpaceType colorSpace) {
        this.cycleMethod = cycleMethod;
        this.model = mgp.getTransparency() == Transparency.OPAQUE ? XRGB_MODEL : ColorModel.getRGBdefault();

        boolean linear = colorSpace == MultipleGradientPaint.ColorSpaceType.LINEAR_RGB;
        int last = fractions.length - 1;
        // Example with fractions {0, 0.5, 1}: entry 64 is at position 64/255 ≈ 0.251, where k
        // stays 0 and f ≈ 0.502 blends colours 0 and 1. Entry 255 reaches k = 1 with f = 1, giving
        // colour 2's value.
        for (int i = 0; i < GRADIENT_SIZE; i++) {
            float position = i / (float) (GRADIENT_SIZE - 1);
            int k = 0;
            // Stops at the first segment whose end is at or past the position, or at the last
            // stop.
            while (k < last && fractions[k + 1] < position) {
                k++;
            }
            // Positions before the first fraction take the first colour and those past the last
            // take the last. With a single stop, k is always 0 == last, so the whole table holds
            // one colour.
            if (k == last || position <= fractions[k]) {
                gradient[i] = colors[k].getRGB();
            } else {
                float span = fractions[k + 1] - fractions[k];
                // A zero span would divide by zero, so f = 1 takes the later colour.
                float f = span > 0 ? (position - fractions[k]) / span : 1f;
                gradient[i] = blend(colors[k].getRGB(), colors[k + 1].getRGB(), f, linear);
            }
        }
    }

    /**
     * Fills w x h pixels for the device area at (x, y). adjust is added to the offset at the end
     * of each row.
     */
    protected abstract void fillRaster(int[] pixels, int off, int adjust, int x, int y, int w, int h);

    /**
     * The ARGB colour at the given fraction of the gradient, after the cycle method.
     */
    protected final int indexIntoGradientsArrays(float position) {
        float p;
        // REPEAT keeps the fractional part (1.25 → 0.25, -0.25 → 0.75). REFLECT folds over a
        // period of 2 (1.25 → 0.75, -0.25 → 0.25, 2.5 → 0.5). NO_CYCLE clamps to 0..1.
        switch (cycleMethod) {
            case REPEAT:
                p = position - (float) Math.floor(position);
                break;
            case REFLECT:
                p = Math.abs(position) % 2f;
                if (p > 1f) {
                    p = 2f - p;
                }
                break;
            default:
                p = Math.max(0f, Math.min(1f, position));
                break;
        }
        // A NaN input stays NaN through every branch above, and so does infinity under REPEAT and
        // REFLECT (inf - inf, inf % 2); such input reads entry 0.
        if (Float.isNaN(p)) {
            p = 0f;
        }
        // p lies in 0..1, so the index lies in 0..255; e.g. p = 0.5 gives round(127.5) = 128.
        return gradient[Math.round(p * (GRADIENT_SIZE - 1))];
    }

    @Override
    public final Raster getRaster(int x, int y, int w, int h) {
        WritableRaster raster = saved;
        // A saved raster larger than the request is only partly filled, from its top-left corner.
        if (raster == null || raster.getWidth() < w || raster.getHeight() < h) {
            raster = model.createCompatibleWritableRaster(w, h);
            saved = raster;
        }
        // Both models are DirectColorModels with int pixels, so the compatible raster has an int
        // buffer and a single-pixel packed sample model, which these casts expect.
        int[] pixels = ((DataBufferInt) raster.getDataBuffer()).getData();
        int stride = ((SinglePixelPackedSampleModel) raster.getSampleModel()).getScanlineStride();
        // adjust skips the rest of each stored row; with a saved raster 100 wide and w = 60, 40
        // ints are skipped per row.
        fillRaster(pixels, 0, stride - w, x, y, w, h);
        return raster;
    }

    @Override
    public final ColorModel getColorModel() {
        return model;
    }

    @Override
    public void dispose() {
        saved = null;
    }

    /**
     * Blends each byte from alpha (shift 24) down to blue. Alpha is always interpolated directly,
     * and the colour channels in linear light when asked. Example: 0 to 255 at f = 0.5 gives 128
     * in sRGB but roughly 188 in linear RGB.
     */
    private static int blend(int rgb1, int rgb2, float f, boolean linear) {
        int result = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            float c1 = (rgb1 >>> shift) & 0xFF;
            float c2 = (rgb2 >>> shift) & 0xFF;
            float c;
            if (linear && shift != 24) {
                c = toSRGB(toLinear(c1) + (toLinear(c2) - toLinear(c1)) * f);
            } else {
                c = c1 + (c2 - c1) * f;
            }
            // Rounding and masking keep each channel within its 8 bits before it is merged in.
            result |= (Math.round(c) & 0xFF) << shift;
        }
        return result;
    }

    /** sRGB component 0..255 to linear 0..1 (IEC 61966-2-1). */
    private static float toLinear(float c) {
        float v = c / 255f;
        // Example: 128 gives v ≈ 0.502, which is about 0.216 in linear light.
        return v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055f) / 1.055f, 2.4);
    }

    /** Linear 0..1 to an sRGB component 0..255. */
    private static float toSRGB(float v) {
        float c = v <= 0.0031308f ? v * 12.92f : (float) (1.055 * Math.pow(v, 1 / 2.4) - 0.055);
        return c * 255f;
    }
}
