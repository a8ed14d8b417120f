/*
 * ANDs one fixed mask into each of width int pixels from dstIndex onward; the mask goes to the
 * parent as its and term with xor zero, and a width of zero writes nothing.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32;

public class IntReducedAndNoPM extends IntReducedRop {
    public IntReducedAndNoPM(int reducedAnd) {
        super(reducedAnd, 0);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        while (width-- > 0) {
            dstRawStorage[dstIndex++] &= reducedAnd;
        }
    }
}
