/*
 * Declares the line segment operation, which draws an array of raw segments onto a drawable with a
 * GC.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

public interface IGCOpsPolySegment extends IGCOpsValidate {
    void polySegment(Drawable target, GC gc, RawSEGMENT[] segments);
}
