/*
 * ORs each of width consecutive 16-bit pixels from dstIndex with the value, which is kept in the
 * inherited XOR slot; a width of zero writes nothing.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

public class ShortReducedOrNoPM extends ShortReducedRop {
    public ShortReducedOrNoPM(int reducedOr) {
        super(0, reducedOr);
    }

    public void iterate(int dstIndex, int width) {
        assert dstRawStorage != null;
        while (width-- > 0) {
            dstRawStorage[dstIndex++] |= reducedXor;
       }
    }
}
