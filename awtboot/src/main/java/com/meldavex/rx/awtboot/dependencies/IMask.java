package com.meldavex.rx.awtboot.dependencies;

/**
 * Mask queries for pixels held in a 32-bit int.
 */
public interface IMask
{
    // Return number of bits in mask.
    int nBits(int maskValue);

    // Return mask that is byte-aligned within 32-bit pixel.
    int byteMask();

}
