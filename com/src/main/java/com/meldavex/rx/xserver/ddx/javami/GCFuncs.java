package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.IGCFuncs;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no state, so all instances compare equal and share hash code 0.
 */
public class GCFuncs implements IGCFuncs {

    /**
     * A change to any of these attributes forces the reduced rendering values to be recomputed.
     */
    static public final Set<GCChangeAttributes> REDUCED_OP_SET = EnumSet.of(
            GCChangeAttributes.GCFunction,
            GCChangeAttributes.GCForeground,
            GCChangeAttributes.GCBackground,
            GCChangeAttributes.GCPlaneMask );

    /**
     * A change to any of these clip attributes forces the composite clip to be rebuilt, even when
     * the drawable serial number still matches.
     */
    private static final Set<GCChangeAttributes> COMPOSITE_CLIP_SET = EnumSet.of(
            GCChangeAttributes.GCClipXOrigin,
            GCChangeAttributes.GCClipYOrigin,
            GCChangeAttributes.GCClipMask,
            GCChangeAttributes.GCSubwindowMode );

    //##################################################################################################################
    public GCFuncs() { }

    //##################################################################################################################
    @Override
    public void validateGC(@NotNull GC pGC, Set<GCChangeAttributes> stateChanges) {
        // if the new serial number is different from the one in the GC
        // or there were changes to the clip states
        if (pGC.getSerialNumber().getValueNoChangeBit() != pGC.getDrawable().getSerialNumber().getValue()
                || Enumerations.containsAny(stateChanges, COMPOSITE_CLIP_SET)) {
            // since the new serial number is different from the one in the GC,
            // this GC was last used with a different drawable. If the new drawable
            // also has a different serial number, we will have to recompute the composite clip.
            // Otherwise the client did some ChangeGC calls that invalidated the composite clip
            // So we either need to change the serialNumber or recompute the composite clip.
            pGC.computeCompositeClips();
        }

        // The function, colors or planemask might have changed in the interval
        // between the last ValidateGC and this rendering command,
        // so recompute the reduced rendering values
        if (Enumerations.containsAny(stateChanges, REDUCED_OP_SET)) {
            pGC.computeReducedValues();
        }

        // The ops are validated last so they see the composite clip and reduced values recomputed
        // above.
        pGC.getOps().validate(pGC, stateChanges);
    }

    //##################################################################################################################
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    //##################################################################################################################
}
