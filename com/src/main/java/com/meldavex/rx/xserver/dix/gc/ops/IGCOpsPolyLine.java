/*
 * Declares the polyline drawing operation, which takes a target drawable, a GC, a coordinate mode
 * and a point list.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

public interface IGCOpsPolyLine extends IGCOpsValidate {
    void polyLine(Drawable target, GC gc, CoordinateMode mode, LISTofPOINT pts);
}
