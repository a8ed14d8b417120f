/*
 * Draws each segment on its own as a polyline built from that segment's points, through the GC's
 * polyLine operation in Origin mode, so every segment's coordinates are taken as absolute; an
 * empty array draws nothing.
 */
package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolySegment;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiPolySegment implements IGCOpsPolySegment {
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    }

    @Override
    public void polySegment(@NotNull Drawable pDraw, final @NotNull GC pGC, RawSEGMENT[] pSeg) {
        for (RawSEGMENT ptSeg:pSeg)
            pGC.polyLine(pDraw,CoordinateMode.Origin,ptSeg.asPoints());
    }

}
