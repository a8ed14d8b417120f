/*
 * Computes a destination pixel by XORing it with the stored XOR mask, so applying it twice
 * restores the pixel.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions;

public class GenericXorFunc extends BaseGenericFunc implements IGenericReducedCalculator {
    public GenericXorFunc(int reducedAnd, int reducedXor) {
        super(reducedAnd, reducedXor);
    }

    public int calcDest(int pixel) {
        return pixel ^ reducedXor;
    }
}
