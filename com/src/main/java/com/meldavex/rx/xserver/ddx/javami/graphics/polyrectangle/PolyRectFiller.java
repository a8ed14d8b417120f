package com.meldavex.rx.xserver.ddx.javami.graphics.polyrectangle;

import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyRectangle;

import java.util.Set;

/**
 * Helper class that provides empty {@link #validate(com.meldavex.rx.xserver.dix.GC, java.util.Set) validate}
 * to be used by the operations that do not require validation.
 */
public abstract class PolyRectFiller implements IGCOpsPolyRectangle {
    /**
     * This is final and empty because these outline strategies keep no per-GC state to rebuild on
     * change.
     */
    @Override
    public final void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    }
}
