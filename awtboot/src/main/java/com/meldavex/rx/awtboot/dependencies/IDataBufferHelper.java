package com.meldavex.rx.awtboot.dependencies;

/**
 * Maps a pixel's bit count to one of the DataBuffer type constants.
 */
public interface IDataBufferHelper
{
    // Compute DataBufferType from # of bits in pixel.
    int getDataType(int bitCount);
}
