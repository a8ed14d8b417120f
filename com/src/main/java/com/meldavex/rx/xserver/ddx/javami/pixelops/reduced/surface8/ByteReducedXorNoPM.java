/*
 * Flips, in each destination byte of a span, the bits set in one fixed byte; applying it twice
 * restores the span.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8;

public class ByteReducedXorNoPM extends ByteReducedRop {
    public ByteReducedXorNoPM(int reducedXor) {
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
