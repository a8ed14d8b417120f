/*
 * Fills a span of destination bytes with one fixed byte, which is kept in the base's xor field;
 * the and value is zero.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8;

import java.util.Arrays;

public class ByteReducedCopyNoPM extends ByteReducedRop {
    public ByteReducedCopyNoPM(int reducedXor) {
        super(0, reducedXor);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        // A negative width makes Arrays.fill throw IllegalArgumentException, because the end index
        // falls below the start index.
        Arrays.fill(dstRawStorage, dstIndex, dstIndex + width, reducedXor);
    }
}
