/*
 * Applies (pixel & AND) ^ XOR to width consecutive 16-bit pixels from dstIndex; the short cast is
 * needed because the expression is computed as an int, and AND 0xFF00 with XOR 0x00FF turns 0x1234
 * into 0x12FF.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

public class ShortReducedSetNoPM extends ShortReducedRop {
    public ShortReducedSetNoPM(int reducedAnd, int reducedXor) {
        super(reducedAnd, reducedXor);
    }

    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        while (width-- > 0) {
            // pixel = (pixel & reducedAnd) ^ reducedXor
            dstRawStorage[dstIndex] = (short)((dstRawStorage[dstIndex] & reducedAnd) ^ reducedXor);
            dstIndex++;
        }
    }
}
