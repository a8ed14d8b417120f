/*
 * Exposes Mask's static low-bit mask builder and byte mask through the IMask interface, via one
 * shared stateless instance.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.dependencies.IMask;

public class MaskAdapter implements IMask {
    public static final IMask INSTANCE = new MaskAdapter();

    private MaskAdapter() {
    }

    @Override
    public int nBits(int nbits) {
        return Mask.nBits(nbits);
    }

    @Override
    public int byteMask() {
        return Mask.BYTE_MASK;
    }
}
