/*
 * Fill-spans operation that does nothing: fillSpans draws no spans and validate ignores every GC
 * state change, so a GC using it leaves the drawable unchanged.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled;

import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;

import java.util.Set;

public class OpaqueStippledSpanNoOp implements IGCOpsFillSpans
{
   @Override
   public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
   }

   @Override
   public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
   }
   
}
