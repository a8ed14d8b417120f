/*
 * Fills each X arc in a list as a pie slice or a whole ellipse, skipping empty arcs. A full turn
 * in angle2 selects the ellipse fill, and anything less a slice. miCanFillArc chooses between the
 * MiFillArcIRec and MiFillArcDRec fillers for each arc. Each arc is handled independently, in list
 * order.
 */
package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.ddx.mi.arc.MiFillArcDRec;
import com.meldavex.rx.xserver.ddx.mi.arc.MiFillArcIRec;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyFillArc;
import com.meldavex.rx.xserver.dix.structures.X_Arc;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiPolyFillArc implements IGCOpsPolyFillArc {

    @Override
    public void polyFillArc(Drawable pDrawable, GC pGC,
                            @NotNull X_Arc[] parcs) {

            for (X_Arc arc : parcs)
                {

                /* ignore arcs that have no width and  no height */
                    if (arc.miFillArcEmpty())
                    continue;

                    // angle2 is in 64ths of a degree. A magnitude of at least 23040 covers the
                    // whole ellipse, so the cheaper whole-ellipse fill is used instead of a slice.
                    if (arc.angle2 >= 360 * 64 || arc.angle2 <= -360 * 64) {
                        // When miCanFillArc holds, MiFillArcIRec does the fill. Otherwise
                        // MiFillArcDRec handles it.
                        if (arc.miCanFillArc()) {
                            new MiFillArcIRec(pDrawable, pGC, arc).miFillEllipse();
                        } else {
                            new MiFillArcDRec(pDrawable, pGC, arc).miFillEllipse();
                        }
                    } else {
                         if (arc.miCanFillArc()) {
                            new MiFillArcIRec(pDrawable, pGC, arc).miFillArcSlice();
                        } else {
                            new MiFillArcDRec(pDrawable, pGC, arc).miFillArcSlice();
                        }
                    }
                }
            }

    /**
     * Fill arcs keep no GC-derived state, so validation does nothing.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {

        // nothing to do...
    }
}
