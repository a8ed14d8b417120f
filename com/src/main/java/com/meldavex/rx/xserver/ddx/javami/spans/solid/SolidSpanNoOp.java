/*
 * Fill-spans operation whose validate and fillSpans bodies are empty, so it reads no GC state and
 * changes no drawable.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.solid;

import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;

import java.util.Set;

public class SolidSpanNoOp implements IGCOpsFillSpans {
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
    }

    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    }
}
