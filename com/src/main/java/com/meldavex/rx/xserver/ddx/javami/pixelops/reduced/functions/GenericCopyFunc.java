/*
 * Returns the stored XOR mask for every pixel, ignoring both the input pixel and the AND mask.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions;

public class GenericCopyFunc extends BaseGenericFunc implements IGenericReducedCalculator {
    public GenericCopyFunc(int reducedAnd, int reducedXor) {
        super(reducedAnd, reducedXor);
    }

    public int calcDest(int pixel) {
        return reducedXor;
    }
}
