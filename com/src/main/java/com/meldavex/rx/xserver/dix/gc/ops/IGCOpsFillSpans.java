/*
 * Contract for filling spans from a SpanIterator on a drawable, with an fSorted flag and no GC.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;

public interface IGCOpsFillSpans extends IGCOpsValidate {
	void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted);
}
