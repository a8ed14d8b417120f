/*
 * Applies (dst & and) ^ xor to each of width int pixels from dstIndex. The and mask keeps bits,
 * then xor flips them. For example dst 0xF0, and 0x0F, xor 0x01 gives 0x00 ^ 0x01 = 0x01.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32;

public class IntReducedSetNoPM extends IntReducedRop {
    public IntReducedSetNoPM(int reducedAnd, int reducedXor) {
        super(reducedAnd, reducedXor);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        while (width-- > 0) {
            dstRawStorage[dstIndex] = ( ( dstRawStorage[dstIndex] & reducedAnd) ^ reducedXor);
            ++dstIndex;
        }
    }
}
