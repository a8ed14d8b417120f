/*
 * Overwrites width int pixels from dstIndex with one fixed value in a single Arrays.fill call; the
 * fill throws if width is negative or dstIndex + width runs past the array.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32;

import java.util.Arrays;

public class IntReducedCopyNoPM extends IntReducedRop {

    public IntReducedCopyNoPM(int reducedXor) {
        super(0, reducedXor);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        Arrays.fill(dstRawStorage, dstIndex, dstIndex + width, reducedXor);
    }
}
