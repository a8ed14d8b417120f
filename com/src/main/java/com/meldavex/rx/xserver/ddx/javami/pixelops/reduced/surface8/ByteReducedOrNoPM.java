/*
 * ORs one fixed byte into each destination byte of a span, storing the or value in the base's xor
 * field.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8;

public class ByteReducedOrNoPM extends ByteReducedRop {
    public ByteReducedOrNoPM(int reducedOr) {
        super(0, reducedOr);
    }

    @Override
    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;

        while (width-- > 0) {
            // For example, or value 0x81 turns 0x3C into 0xBD; a width of zero leaves the span
            // untouched.
            dstRawStorage[dstIndex++] |= reducedXor;
        }
    }
}
