/*
 * ANDs each of width consecutive 16-bit destination pixels from dstIndex with the mask; a width of
 * zero or less writes nothing.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

public class ShortReducedAndNoPM extends ShortReducedRop {
    public ShortReducedAndNoPM(int reducedAnd) {
        super(reducedAnd, 0);
    }

    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        while (width-- > 0) {
            dstRawStorage[dstIndex++] &= reducedAnd;
       }
    }
}
