/*
 * Implements the tiled span fill with empty validate and fillSpans methods. Choosing it leaves the
 * destination unchanged and keeps no state from the GC.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.tiled;

import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;

import java.util.Set;

/**
 * Tiled span fill that draws nothing.
 */
public class TiledFillSpanNoOp implements IGCOpsFillSpans {

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // nothing
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        // nothing
    }

}
