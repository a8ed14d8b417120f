/*
 * Supplies the poly-line operation by passing every call unchanged to a single MiWideDash
 * instance. validate keeps no GC-derived state, so it does nothing.
 */
package com.meldavex.rx.xserver.ddx.mi.line;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiZeroDashLine
    implements IGCOpsPolyLine
{
    /**
     * This field is created once per instance in the constructor and reused for all calls.
     */
    @NotNull
    private final MiWideDash miWideDash;

    public MiZeroDashLine()
    {
        miWideDash = new MiWideDash();
    }

    @Override
    public void polyLine(@NotNull final Drawable pDraw, final GC pGC, final CoordinateMode mode, final LISTofPOINT pptInit)
    {
        miWideDash.polyLine(pDraw, pGC, mode, pptInit);
    }

    @Override
    public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges)
    {

    }
}
