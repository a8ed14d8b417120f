/*
 * ORs one fixed value into each of width int pixels from dstIndex; the constructor stores that
 * value in the parent's xor field, and the loop reads that same field.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32;

public class IntReducedOrNoPM extends IntReducedRop {
    public IntReducedOrNoPM(int reducedOr) {
        super(0, reducedOr);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        while (width-- > 0) {
            dstRawStorage[dstIndex++]  |= reducedXor;
        }
    }
}
