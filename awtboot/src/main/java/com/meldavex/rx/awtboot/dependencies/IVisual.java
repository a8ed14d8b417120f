package com.meldavex.rx.awtboot.dependencies;

/**
 * Describes a visual's pixel layout as one mask per channel inside a 32-bit int.
 */
public interface IVisual
{
    // Does the display includes Alpha?
    boolean isAlphaPresent();

    // Return mask for alpha bits.
    int getAlphaMask();
    
    // Return mask for red bits.
    int getRedMask();
    
    // Return mask for green bits.
    int getGreenMask();
    
    // Return mask for blue bits.
    int getBlueMask();

    // Return depth, sum of non-zero RGBA bit counts.
    int getDepth();

    // Return an array of the number of bits value for each component
    // in the ColorModel.
    int[] getColorModelBitCounts();

    // Return an array of the bit masks (in 32-bit integer form) for
    // each component in the SampleModel.
    int[] getSampleModelBitMasks();

    // Methods for extracting pixel subfields (e.g. indirect).
    int getAlpha(int pixel);
    /**
     * Each call takes the whole pixel and returns one channel; getPixelForSamples does the
     * reverse.
     */
    int getRedSample(int pixel);
    int getGreenSample(int pixel);
    int getBlueSample(int pixel);

    // Method for computing pixel for specified samples.
    int getPixelForSamples(int redSample, int greenSample, int blueSample, int alphaSample);
}
