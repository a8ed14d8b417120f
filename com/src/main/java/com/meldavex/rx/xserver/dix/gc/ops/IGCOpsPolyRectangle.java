/*
 * Declares the rectangle outline operation, which draws rectangles from an iterator onto a
 * drawable with a GC.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

public interface IGCOpsPolyRectangle extends IGCOpsValidate {
    void polyRectangle(Drawable target, GC gc, RectangleIterator rectangles);
}
