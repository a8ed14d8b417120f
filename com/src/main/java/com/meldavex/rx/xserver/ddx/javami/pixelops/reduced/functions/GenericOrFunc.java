/*
 * Computes a destination pixel by ORing it with the stored XOR mask; the AND mask is not used.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions;

public class GenericOrFunc extends BaseGenericFunc implements IGenericReducedCalculator {
    public GenericOrFunc(int reducedAnd, int reducedXor) {
        super(reducedAnd, reducedXor);
    }

    public int calcDest(int pixel) {
        return pixel | reducedXor;
    }
}
