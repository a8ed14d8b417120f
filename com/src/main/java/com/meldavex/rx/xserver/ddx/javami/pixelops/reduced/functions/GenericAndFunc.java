/*
 * Computes a destination pixel by ANDing it with the stored AND mask; the XOR mask is not used.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions;

public class GenericAndFunc extends BaseGenericFunc implements IGenericReducedCalculator {
    public GenericAndFunc(int reducedAnd, int reducedXor) {
        super(reducedAnd, reducedXor);
    }

    public int calcDest(int pixel) {
        return pixel & reducedAnd;
    }
}
