/*
 * Computes (pixel & AND) ^ XOR; for example AND 0xFF00 with XOR 0x00FF maps 0x1234 to 0x12FF.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions;

public class GenericSetFunc extends BaseGenericFunc implements IGenericReducedCalculator {
    public GenericSetFunc(int reducedAnd, int reducedXor) {
        super(reducedAnd, reducedXor);
    }

    public int calcDest(int pixel) {
        return (pixel & reducedAnd) ^ reducedXor;
    }
}
