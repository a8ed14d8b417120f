package com.meldavex.rx.xserver.ddx.javami.line.spangroup;

import com.meldavex.rx.xserver.ddx.javami.line.IntBitSet;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

/**
 * Chosen per drawable and GC by JSpanGroupFactory; each implementation applies one pixel
 * operation.
 */
public interface ISpanGroup {
    /*
     * Fill the pixels marked in the per-row bit sets, clipped to the
     * GC's composite clip
     */
    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC, IntBitSet[] spanBits);

}
