/*
 * Sets width consecutive 16-bit pixels from dstIndex to the value with one Arrays.fill; a negative
 * width makes fill throw IllegalArgumentException.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

import java.util.Arrays;

public class ShortReducedCopyNoPM extends ShortReducedRop {
    public ShortReducedCopyNoPM(int reducedXor) {
        super(0, reducedXor);
    }

    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        Arrays.fill(dstRawStorage, dstIndex, dstIndex + width, reducedXor);
    }
}
