/*
 * Contract for filling an array of X_Arc on a drawable under a GC, with validation inherited.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.X_Arc;

public interface IGCOpsPolyFillArc extends IGCOpsValidate {
	void polyFillArc(Drawable pDrawable, GC pGC, X_Arc[] parcs);
}
