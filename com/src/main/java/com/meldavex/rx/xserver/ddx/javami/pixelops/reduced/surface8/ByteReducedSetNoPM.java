/*
 * Applies (dst & and) ^ xor to each destination byte of a span, using both stored values.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8;

public class ByteReducedSetNoPM extends ByteReducedRop {
    public ByteReducedSetNoPM(int reducedAnd, int reducedXor) {
        super(reducedAnd, reducedXor);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;

        while (width-- > 0) {
            // For example, and 0x0F, xor 0xF0 and dst 0x3C give 0x0C ^ 0xF0 = 0xFC.
            dstRawStorage[dstIndex] = (byte)((dstRawStorage[dstIndex] & reducedAnd) ^ reducedXor);
            ++dstIndex;
        }
    }
}
