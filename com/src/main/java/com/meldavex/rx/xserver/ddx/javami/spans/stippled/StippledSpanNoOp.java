/*
 * Both methods have empty bodies: validate reads no GC state and fillSpans touches neither the
 * drawable nor the span iterator, so no pixels or dirty areas change.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled;

import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;

import java.util.Set;

/**
 * Fill spans implementation that draws nothing.
 */
public class StippledSpanNoOp implements IGCOpsFillSpans {
    public StippledSpanNoOp() {
    }

    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted ) {
    }

    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    }
}
