package com.meldavex.rx.awtboot;

import com.meldavex.rx.awtboot.dependencies.IDataBufferHelper;
import com.meldavex.rx.awtboot.dependencies.ISampleModelHelper;

import java.awt.color.ColorSpace;
import java.awt.image.DirectColorModel;
import java.awt.image.SampleModel;

import org.jetbrains.annotations.NotNull;

/**
 * A true-color ColorModel whose compatible SampleModels are created by a target-specific helper.
 */
public class XTrueColorModel extends DirectColorModel {
    private final ISampleModelHelper sampleModelHelper;

    /**
     * Constructs the model.
     * @param bits The number of bits per pixel
     * @param redMask The bitmask used to isolate the red band
     * @param greenMask The bitmask used to isolate the green band
     * @param blueMask The bitmask used to isolate the blue band
     * @param alphaMask The bitmask used to isolate the alpha band (0 if alpha not supported)
     * @param isAlphaPremultiplied True if the alpha band is pre-multiplied with the other color bands.
     * @param sampleModelHelper A target-specific helper which helps with factory operations on SampleModel
     * @param dataBufferHelper A target-specific helper which helps with factory operations on DataBuffer
     */
    public XTrueColorModel(final int bits,
                           final int redMask,
                           final int greenMask,
                           final int blueMask,
                           final int alphaMask,
                           final boolean isAlphaPremultiplied,
                           final ISampleModelHelper sampleModelHelper,
                           final IDataBufferHelper dataBufferHelper) {
        // sRGB with the given masks. The helper chooses the DataBuffer type from the bit count,
        // not DirectColorModel's default.
        super(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                bits,
                redMask,
                greenMask,
                blueMask,
                alphaMask,
                isAlphaPremultiplied,
                dataBufferHelper.getDataType(bits));
        this.sampleModelHelper = sampleModelHelper;
    }

    @NotNull
    @Override
    public SampleModel createCompatibleSampleModel(final int w, final int h) {
        // pixel_bits is the inherited bit count. The helper builds the model from the same masks
        // this color model unpacks with.
        return sampleModelHelper.getDirectSampleModel(w, h, pixel_bits, getMasks());
    }
}
