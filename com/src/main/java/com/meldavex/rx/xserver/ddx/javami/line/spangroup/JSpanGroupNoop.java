/*
 * Fills nothing: the drawable, its buffer and its dirty region are left untouched.
 */
package com.meldavex.rx.xserver.ddx.javami.line.spangroup;

import com.meldavex.rx.xserver.ddx.javami.line.IntBitSet;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

public class JSpanGroupNoop implements ISpanGroup {
    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC, IntBitSet[] spanBits) {
    }
}
