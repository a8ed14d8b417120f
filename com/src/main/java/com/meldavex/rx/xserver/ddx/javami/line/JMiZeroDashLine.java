/*
 * Acts as a polyline operation that forwards both validate and polyLine to one JMiWideDash, so
 * dashed lines handled here are drawn by the wide dash code.
 */
package com.meldavex.rx.xserver.ddx.javami.line;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JMiZeroDashLine implements IGCOpsPolyLine
{

    /**
     * Created once per instance, so validate and polyLine always reach the same JMiWideDash
     * object.
     */
    @NotNull
    private final JMiWideDash miWideDash;

    public JMiZeroDashLine()
    {
      miWideDash = new JMiWideDash();
    }

    @Override
    public void polyLine(@NotNull Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit)
    {
        miWideDash.polyLine (pDraw,pGC,mode,pptInit);
    }

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
    {
        miWideDash.validate (gc,stateChanges);
    }

}
