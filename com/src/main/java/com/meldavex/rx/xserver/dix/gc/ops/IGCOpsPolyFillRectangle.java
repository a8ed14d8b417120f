/*
 * Contract for filling the rectangles from a RectangleIterator on a drawable under a GC, with
 * validation inherited.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

public interface IGCOpsPolyFillRectangle extends IGCOpsValidate {
	void polyFillRectangle(Drawable pDrawable, GC pGC,
						   RectangleIterator rectangles);
}
