/*
 * Holds the AND and XOR masks that the generic per-pixel functions read; both are fixed at
 * construction.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions;

class BaseGenericFunc {
    protected final int reducedAnd;
    protected final int reducedXor;

    protected BaseGenericFunc(int reducedAnd, int reducedXor) {
        this.reducedAnd = reducedAnd;
        this.reducedXor = reducedXor;
    }
}
