/*
 * ANDs one fixed byte into every destination byte of a span. The xor value passed to the base is
 * zero and is not used here.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8;

public class ByteReducedAndNoPM extends ByteReducedRop {
    public ByteReducedAndNoPM(int reducedAnd) {
        super(reducedAnd, 0);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;

        // A width of zero or less skips the loop. For example, mask 0x0F turns 0x3C into 0x0C.
        while (width-- > 0) {
            dstRawStorage[dstIndex++] &= reducedAnd;
        }
    }
}
