/*
 * XORs each of width destination elements from dstIndex onward with one fixed value, which the
 * parent keeps as its xor term while the and term is zero; a width of zero or less changes
 * nothing.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

public class ShortReducedXorNoPM extends ShortReducedRop {

    public ShortReducedXorNoPM(int reducedXor) {
        super(0, reducedXor);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        while (width-- > 0) {
            dstRawStorage[dstIndex++] ^= reducedXor;
        }
    }
}
