/*
 * Blends source pixels into destination pixels with a weight pair from IFactorCalc: each channel
 * becomes src*factorA + dst*factorB, clamped at 255. The constructor picks small strategy objects
 * once (alpha getters, colour and alpha updaters) from the two color models, so the per-pixel loop
 * needs no branching on model type. compose asks createComposer for a loop. DefaultComposer
 * decodes each pixel into the shared srcColors and dstColors scratch arrays, calls
 * getAlphaComponents and updateDestColors, which subclasses may override, and then encodes the
 * result back. For an exact BaseCompositeContext with matching raster layouts, three fast paths
 * instead saturate-add source alpha straight into 8-, 4- or 1-bit destination alpha buffers.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha;

import com.meldavex.rx.awtboot.AlphaOnlyColorModel;
import com.meldavex.rx.xserver.ddx.javami.models.SampleModelHelper;
import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.IFactorCalc;

import java.awt.CompositeContext;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseCompositeContext implements CompositeContext {
    /**
     * Upper bound of an 8-bit component, and also the alpha assumed for a side whose model has no
     * alpha.
     */
    protected static final int MAX_COLOR = 255;
    /**
     * Scratch arrays hold red, green and blue at indices 0 to 2 and alpha at ALPHA_INDEX 3.
     */
    public static final int MAX_PIXEL_ELEMENTS = 4;
    protected static final int ALPHA_INDEX = 3;

    @NotNull
    protected final ColorModel srcColorModel;
    @NotNull
    protected final ColorModel dstColorModel;
    protected final IFactorCalc factorCalc;

    /**
     * Transfer-type buffers from getSampleArrayOfTransferType are reused for every pixel with
     * getDataElements and setDataElements. Together with srcColors and dstColors they make the
     * context hold per-pixel state, so one context must not run compose on two threads at once.
     */
    @NotNull
    protected final Object srcSamples;
    @NotNull
    protected final Object dstSamples;
    /**
     * Decoded components. updateDestColors edits dstColors in place, and the array is then encoded
     * back into the destination.
     */
    protected final int[] srcColors;
    protected final int[] dstColors;
    protected final IAlphaGetter srcAlphaGetter;
    protected final IAlphaGetter dstAlphaGetter;
    protected final IColorsUpdater colorsUpdater;
    protected final IAlphaUpdater alphaUpdater;

    public BaseCompositeContext(@NotNull ColorModel srcColorModel, @NotNull ColorModel dstColorModel, @Nullable IFactorCalc factorCalc) {
        this.srcColorModel = srcColorModel;
        this.dstColorModel = dstColorModel;
        this.factorCalc = factorCalc;

        srcSamples = getSampleArrayOfTransferType(srcColorModel);
        dstSamples = getSampleArrayOfTransferType(dstColorModel);

        srcColors = new int[MAX_PIXEL_ELEMENTS];
        dstColors = new int[MAX_PIXEL_ELEMENTS];

        // A source without alpha is treated as fully opaque (255).
        srcAlphaGetter = srcColorModel.hasAlpha() ? new SrcWithAlphaGetter() : new NoAlphaGetter();
        // With no destination alpha, blending reads destination alpha as 255 and index 3 of
        // dstColors is never written.
        if (dstColorModel.hasAlpha()) {
            dstAlphaGetter = new DstWithAlphaGetter();
            alphaUpdater = new AlphaUpdater();
        } else {
            dstAlphaGetter = new NoAlphaGetter();
            alphaUpdater = new NoAlphaUpdater();
        }

        // An alpha-only destination has no colour channels to blend, so only alpha is updated.
        colorsUpdater = dstColorModel instanceof AlphaOnlyColorModel ? new NoColorsUpdater() : new ColorsUpdater();
    }

    /**
     * Allocates MAX_PIXEL_ELEMENTS entries of the model's transfer type: packed models use element
     * 0 and component models up to four. Only byte and int are supported, and any other transfer
     * type, such as short, makes context construction throw IllegalArgumentException.
     */
    public static Object getSampleArrayOfTransferType(ColorModel colorModel)
    {
        switch(colorModel.getTransferType()){
        case DataBuffer.TYPE_BYTE:
            return new byte[MAX_PIXEL_ELEMENTS];
        case DataBuffer.TYPE_INT:
            return new int[MAX_PIXEL_ELEMENTS];
        default:
            throw new IllegalArgumentException("A transfer type other than byte or int was encountered; "+colorModel.getTransferType());
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * The loop is chosen again on each call because the raster layouts can differ between calls on
     * one context.
     */
    @Override
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
        ICompose composer = createComposer(src, dstIn, dstOut);
        composer.compose(src, dstIn, dstOut);
    }

    /**
     * Per-pixel hook, called after both pixels are decoded and before updateDestColors, with
     * coordinates shifted by the source sample-model translation; it is empty here.
     */
    protected void getAlphaComponents(int x, int y) {}

    /**
     * Both alphas are read before any write, so the factors and the alpha blend see the original
     * values. Example: factorA 0.5 and factorB 0.5 with source red 200 and destination red 100
     * give 150; factors 1 and 1 give 300, which clamps to 255.
     */
    protected void updateDestColors() {
        int srcAlpha = srcAlphaGetter.getAlpha();
        int dstAlpha = dstAlphaGetter.getAlpha();

        // A subclass that passes a null factorCalc must override this method, as
        // AlphaCopyCompositeContext does.
        assert factorCalc != null;
        float factorA = factorCalc.getFactorA(srcAlpha, dstAlpha);
        float factorB = factorCalc.getFactorB(srcAlpha, dstAlpha);

        // Colours use dstColors indices 0 to 2 and alpha uses the saved dstAlpha, so the two
        // updates do not disturb each other.
        colorsUpdater.updateColors(factorA, factorB);
        alphaUpdater.updateAlpha(factorA, factorB, srcAlpha, dstAlpha);
    }

    private static interface IAlphaGetter {
        public int getAlpha();
    }
    private class SrcWithAlphaGetter implements IAlphaGetter {
        @Override
        public int getAlpha() {
            return srcColors[ALPHA_INDEX];
        }
    }
    private class DstWithAlphaGetter implements IAlphaGetter {
        @Override
        public int getAlpha() {
            return dstColors[ALPHA_INDEX];
        }
    }
    /**
     * Used for whichever side lacks alpha, and reports it as fully opaque.
     */
    private static class NoAlphaGetter implements IAlphaGetter {
        @Override
        public int getAlpha() {
            return MAX_COLOR;
        }
    }


    private static interface IColorsUpdater {
        public void updateColors(float factorA, float factorB);
    }
    private class ColorsUpdater implements IColorsUpdater {
        @Override
        public void updateColors(float factorA, float factorB) {
            // Only the three colour channels are blended. The float sum is truncated to int and
            // capped at MAX_COLOR.
            for (int index = 0; index < 3; index++) {
                int color = (int)((srcColors[index] * factorA) +
                                          (dstColors[index] * factorB));
                dstColors[index] = color <= MAX_COLOR ? color : MAX_COLOR;
            }
        }
    }
    private static class NoColorsUpdater implements IColorsUpdater {
        @Override
        public void updateColors(float factorA, float factorB) {
        }
    }


    private static interface IAlphaUpdater {
        public void updateAlpha(float factorA, float factorB, int srcAlpha, int dstAlpha);
    }
    private class AlphaUpdater implements IAlphaUpdater {
        @Override
        public void updateAlpha(float factorA, float factorB, int srcAlpha, int dstAlpha) {
            // Same weighted sum as the colours, applied to the alpha values read before blending
            // and capped at 255.
            int color = (int)((srcAlpha * factorA) +
                                      (dstAlpha * factorB));
            dstColors[ALPHA_INDEX] = color <= MAX_COLOR ? color : MAX_COLOR;
        }
    }
    private static class NoAlphaUpdater implements IAlphaUpdater {
        @Override
        public void updateAlpha(float factorA, float factorB, int srcAlpha, int dstAlpha) {
        }
    }


    static protected interface ICompose {
        public void compose(Raster src, Raster dstIn, WritableRaster dstOut);
    }
    protected ICompose createComposer(Raster src, Raster dstIn, WritableRaster dstOut) {
        // Exact-class test: a subclass may override updateDestColors or getAlphaComponents, which
        // the fast paths never call, so any subclass gets DefaultComposer.
        boolean isSpecificComposite = getClass() == BaseCompositeContext.class;

        // Fast paths need an in-place write and an int source with alpha and one packed pixel per
        // element at origin 0,0. They add the source's top-byte alpha into destination alpha and do
        // not consult factorCalc.
        if (isSpecificComposite &&
            srcColorModel.hasAlpha() &&
            dstOut == dstIn &&
            src.getSampleModel().getDataType() == DataBuffer.TYPE_INT &&
            src.getNumDataElements() == 1 &&
            src.getMinX() == 0 && src.getMinY() == 0 &&
            srcColorModel instanceof DirectColorModel &&
            SampleModelHelper.INSTANCE.getPixelStride(src.getSampleModel()) == 1 &&
            dstColorModel instanceof DirectColorModel)
        {
            // 8-bit case: one byte per pixel whose only non-zero mask is 255 in the alpha slot,
            // which makes it a byte-per-pixel alpha plane.
            if (dstOut.getSampleModel().getDataType() == DataBuffer.TYPE_BYTE &&
                dstOut.getNumDataElements() == 1 &&
                SampleModelHelper.INSTANCE.getPixelStride(dstOut.getSampleModel()) == 1)
            {
                DirectColorModel dstDirectColorModel = (DirectColorModel)dstColorModel;
                if (dstDirectColorModel.getMask(0) == 0 &&
                    dstDirectColorModel.getMask(1) == 0 &&
                    dstDirectColorModel.getMask(2) == 0 &&
                    dstDirectColorModel.getMask(3) == 255) {
                    return new AddDstAlpha8Only();
                }
            }
            // Packed int case: 4-bit or 1-bit pixels inside 32-bit words. Other bit strides fall
            // through to DefaultComposer.
            if (dstOut.getSampleModel().getDataType() == DataBuffer.TYPE_INT &&
                dstOut.getSampleModel() instanceof MultiPixelPackedSampleModel) {
                MultiPixelPackedSampleModel dstSampleModel = (MultiPixelPackedSampleModel)dstOut.getSampleModel();
                if (dstSampleModel.getPixelBitStride() == 4) {
                    return new AddDstAlpha4Only();
                } else if (dstSampleModel.getPixelBitStride() == 1) {
                    return new AddDstAlpha1Only();
                }
            }
        }

        return new DefaultComposer();
    }

    protected class DefaultComposer implements ICompose {
        @Override
        public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
            // Iterates x and y from 0 across the smallest width and height of the three rasters.
            int width = Math.min(dstOut.getWidth(), Math.min(src.getWidth(), dstIn.getWidth()));
            int height = Math.min(dstOut.getHeight(), Math.min(src.getHeight(), dstIn.getHeight()));
            int srcTranslateX = src.getSampleModelTranslateX();
            int srcTranslateY = src.getSampleModelTranslateY();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Decode, hook, blend, encode: each step reads the previous step's output in
                    // the scratch arrays, so their order is fixed.
                    src.getDataElements(x, y, srcSamples);
                    dstIn.getDataElements(x, y, dstSamples);

                    srcColorModel.getComponents(srcSamples, srcColors, 0 );
                    dstColorModel.getComponents(dstSamples, dstColors, 0 );
                    getAlphaComponents(x - srcTranslateX, y - srcTranslateY);

                    updateDestColors();

                    // dstSamples is reused for encoding. The destination pixel was already read,
                    // so writing back into the same raster works when dstOut is dstIn.
                    dstColorModel.getDataElements(dstColors, 0 , dstSamples);
                    dstOut.setDataElements(x, y, dstSamples);
                }
            }
        }
    }

    private static class AddDstAlpha8Only implements ICompose {
        @Override
        public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
            // Sized by dstOut alone, because the fast-path conditions require dstOut to be dstIn;
            // the source is read with the same x and y.
            int width = dstOut.getWidth();
            int height = dstOut.getHeight();

            DataBufferInt srcBuffer = (DataBufferInt)src.getDataBuffer();
            DataBufferByte dstBuffer = (DataBufferByte)dstOut.getDataBuffer();

            int[] srcData = srcBuffer.getData();
            int srcScanlineStride = SampleModelHelper.INSTANCE.getScanlineStride(src.getSampleModel());
            int srcDataOffset = getDataOffset(src);

            byte[] dstData = dstBuffer.getData();
            int dstDataOffset = getDataOffset(dstOut);
            int dstScanlineStride = SampleModelHelper.INSTANCE.getScanlineStride(dstOut.getSampleModel());
            int dstPixelStride = SampleModelHelper.INSTANCE.getPixelStride(dstOut.getSampleModel());

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Source index: one packed int per pixel at row y times the scanline stride
                    // plus x, shifted by the child-raster offset.
                    int srcSample0 = srcData[y * srcScanlineStride + x + srcDataOffset];
                    int dstIndex = dstDataOffset + (y * dstScanlineStride) + (x * dstPixelStride);

                    // The top 8 bits of the packed source int are taken as its alpha.
                    int srcColor3 = srcSample0 >>> 24;
                    // An opaque source saturates directly, and anything else gets a saturating
                    // add. Example: 100 plus a destination of 200 is 300, stored as 255. The 0xFF
                    // mask turns the signed byte back into 0 to 255.
                    if (srcColor3 >= MAX_COLOR) {
                        dstData[dstIndex] = (byte)0xFF;
                    } else {
                        int dstColor3 = 0xFF & (int)dstData[dstIndex];
                        int dstColor = srcColor3 + dstColor3;
                        dstData[dstIndex] = (byte)(dstColor < MAX_COLOR ? dstColor : MAX_COLOR);
                    }
                }
            }
        }
    }
    private static class AddDstAlpha4Only implements ICompose {
        @Override
        public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
            int width = dstOut.getWidth();
            int height = dstOut.getHeight();

            DataBufferInt srcBuffer = (DataBufferInt) src.getDataBuffer();

            int[] srcData = srcBuffer.getData();
            int srcScanlineStride = SampleModelHelper.INSTANCE.getScanlineStride(src.getSampleModel());
            int srcDataOffset = getDataOffset(src);

            DataBufferInt dstDataBuffer = (DataBufferInt)dstIn.getDataBuffer();
            MultiPixelPackedSampleModel dstModel = (MultiPixelPackedSampleModel)dstIn.getSampleModel();

            int[] dstData = dstDataBuffer.getData();
            int dstScanlineStride = dstModel.getScanlineStride();
            // Unlike the 8-bit path, the destination origin comes from the buffer offset, the
            // sample model's bit offset and the translation, not from getDataOffset.
            int dstOffset = dstDataBuffer.getOffset();
            int dstDataBitOffset = dstModel.getDataBitOffset();
            int translateX = dstOut.getSampleModelTranslateX();
            int translateY = dstOut.getSampleModelTranslateY();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int srcSample0 = srcData[y * srcScanlineStride + x + srcDataOffset];

                    int srcColor3 = srcSample0 >>> 24;
                    // Each pixel is 4 bits, and bits are counted from the most significant end of
                    // a word, so shift = 28 minus the bit position within the word. Example: x -
                    // translateX = 3 with bit offset 0 gives bit 12 and shift 16.
                    int bitNum = (dstDataBitOffset + (((x - translateX) << 2)));
                    int shift = 32 - (bitNum & 0x1F) - 4;
                    // Eight 4-bit pixels fit in each int, so the word column is (x - translateX)
                    // >> 3.
                    int dstIndex = ((y - translateY) * dstScanlineStride) + ((x - translateX) >> 3) + dstOffset;
                    int element = dstData[dstIndex];
                    // An opaque source ORs in 15, which sets the nibble to its maximum whatever
                    // its old value.
                    if (srcColor3 >= MAX_COLOR) {
                        int normalizedDstDataValue = 15;
                        dstData[dstIndex] |= normalizedDstDataValue << shift;
                    } else {
                        // Otherwise the 8-bit source alpha is cut to 4 bits and added with
                        // saturation. Example: source alpha 128 gives 8, and 8 plus a nibble of 10
                        // is 18, stored as 15.
                        int dstColor3 = (element >> shift) & 0xF;
                        int dstColor = (srcColor3 >> 4) + dstColor3;
                        int dstDataValue = (dstColor < 15 ? dstColor : 15);
                        // The nibble is cleared before the new value is ORed in, so the other
                        // pixels in the word are kept.
                        int mask = ~(15 << shift);
                        element &= mask;
                        int normalizedDstDataValue = dstDataValue & 15;
                        dstData[dstIndex] = element | (normalizedDstDataValue << shift);
                    }
                }
            }
        }
    }
    private static class AddDstAlpha1Only implements ICompose {
        @Override
        public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
            int width = dstOut.getWidth();
            int height = dstOut.getHeight();

            DataBufferInt srcBuffer = (DataBufferInt) src.getDataBuffer();

            int[] srcData = srcBuffer.getData();
            int srcScanlineStride = SampleModelHelper.INSTANCE.getScanlineStride(src.getSampleModel());
            int srcDataOffset = getDataOffset(src);

            DataBufferInt dstDataBuffer = (DataBufferInt)dstIn.getDataBuffer();
            MultiPixelPackedSampleModel dstModel = (MultiPixelPackedSampleModel)dstIn.getSampleModel();

            int[] dstData = dstDataBuffer.getData();
            int dstScanlineStride = dstModel.getScanlineStride();
            int dstOffset = dstDataBuffer.getOffset();
            int dstDataBitOffset = dstModel.getDataBitOffset();
            int translateX = dstOut.getSampleModelTranslateX();
            int translateY = dstOut.getSampleModelTranslateY();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int srcSample0 = srcData[y * srcScanlineStride + x + srcDataOffset];

                    int srcColor3 = srcSample0 >>> 24;
                    // One bit per pixel, 32 pixels per word, most significant bit first. Example:
                    // x - translateX = 37 with bit offset 0 gives word 1, bit 5 and shift 26.
                    int bitNum = (dstDataBitOffset + (x - translateX));
                    int shift = 32 - (bitNum & 0x1F) - 1;
                    int dstIndex = ((y - translateY) * dstScanlineStride) + ((x - translateX) >> 5) + dstOffset;
                    int element = dstData[dstIndex];
                    // A source alpha of 128 or more sets the bit.
                    if (srcColor3 >= 128) {
                        int normalizedDstDataValue = 1;
                        dstData[dstIndex] |= normalizedDstDataValue << shift;
                    } else {
                        // Below 128, srcColor3 >> 7 is 0, so dstColor equals the current bit and
                        // the branch below writes that same bit back.
                        int dstColor3 = (element >> shift) & 1;
                        int dstColor = (srcColor3 >> 7) + dstColor3;
                        if (dstColor == 0) {
                            dstData[dstIndex] = (element & (~(1 << shift)));
                        } else {
                            dstData[dstIndex] |= 1 << shift;
                        }
                    }
                }
            }
        }
    }

    /**
     * Element offset of a child raster's origin within its parent's buffer, taken from the negated
     * sample-model translation; a raster without a parent gets 0. Example: translation (-3, -2)
     * with a parent scanline stride of 10 gives -(-2*10 - 3) = 23.
     */
    public static int getDataOffset(@NotNull Raster raster) {
        return (raster.getParent() == null) ? 0 :
                (-((raster.getSampleModelTranslateY() *
                        SampleModelHelper.INSTANCE.getScanlineStride(raster.getParent().getSampleModel()))
                           + raster.getSampleModelTranslateX()));
    }
}
