/*
 * Declares how to build indexed or mask-based direct sample models for a pixel size, and how to
 * read their pixel and scanline strides.
 */
package com.meldavex.rx.awtboot.dependencies;

import java.awt.image.SampleModel;

public interface ISampleModelHelper
{
    // Compute IndexedSampleModel.
    SampleModel getIndexedSampleModel(int width, int height, int bitsPerPixel);
    /**
     * Unlike the indexed form, the direct form also takes one bit mask per component.
     */
    SampleModel getDirectSampleModel(int width, int height, int bitsPerPixel, int[] bitMasks);
    int getPixelStride(SampleModel sampleModel);
    int getScanlineStride(SampleModel sampleModel);
}
