/*
 * Contract for filling a polygon on a drawable under a GC, given a Shape, a CoordinateMode and a
 * LISTofPOINT, with validation inherited.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.Shape;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

public interface IGCOpsFillPolygon extends IGCOpsValidate {
	void fillPolygon(Drawable pDrawable, GC pGC, Shape shape,
					 CoordinateMode mode, LISTofPOINT pPts);
}
