package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

/**
 * An interface for synthesized classes that extend some base that implements this interface and
 * specialize bit code.
 */
public interface ITailoredStippledFill {
    void setDstBuffer(ISurfaceBuffer buffer);
    void setReducedXor(int reducedXOR);
    void setReducedAnd(int reducedAND);
    /**
     * Called once per destination row with its offset, the starting pattern column and the pixel
     * count.
     */
    void iterate(int dstOffset, int srcX, int width);
}
