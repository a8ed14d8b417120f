/*
 * Maps one input pixel value to the value the destination pixel should become.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions;

public interface IGenericReducedCalculator {
    int calcDest(int pixel);
}
