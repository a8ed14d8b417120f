/*
 * Maps each Render PictOp to a prebuilt PictOpComposite. The table is built once in a static
 * initializer and read by enum ordinal. The standard Porter-Duff operators are backed by
 * java.awt.AlphaComposite constants, and two reserved operations are backed by custom singleton
 * composites. Every other non-reserved operation gets a BaseComposite that wraps the factor
 * calculator from FactorCalcFactory. Operations that report isReserved() and have no explicit
 * entry keep a null slot.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha;

import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.FactorCalcFactory;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;

import java.awt.AlphaComposite;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CompositeFactory {
    @NotNull
    private static final PictOpComposite[] J2D_COMPOSITE_OPS;

    static {
        final Set<PictOp> pictOps = EnumSet.allOf(PictOp.class);
        // Sized to the enum's constant count, so indexing by ordinal is in range for every PictOp;
        // slots that are never assigned stay null.
        J2D_COMPOSITE_OPS = new PictOpComposite[pictOps.size()];

        J2D_COMPOSITE_OPS[PictOp.Clear.ordinal()] = new PictOpComposite(PictOp.Clear, AlphaComposite.Clear);
        J2D_COMPOSITE_OPS[PictOp.Src.ordinal()] = new PictOpComposite(PictOp.Src, AlphaComposite.Src);
        J2D_COMPOSITE_OPS[PictOp.Dst.ordinal()] = new PictOpComposite(PictOp.Dst, AlphaComposite.Dst);
        J2D_COMPOSITE_OPS[PictOp.Over.ordinal()] = new PictOpComposite(PictOp.Over, AlphaComposite.SrcOver);
        J2D_COMPOSITE_OPS[PictOp.OverReverse.ordinal()] = new PictOpComposite(PictOp.OverReverse, AlphaComposite.DstOver);
        J2D_COMPOSITE_OPS[PictOp.In.ordinal()] = new PictOpComposite(PictOp.In, AlphaComposite.SrcIn);
        J2D_COMPOSITE_OPS[PictOp.InReverse.ordinal()] = new PictOpComposite(PictOp.InReverse, AlphaComposite.DstIn);
        J2D_COMPOSITE_OPS[PictOp.Out.ordinal()] = new PictOpComposite(PictOp.Out, AlphaComposite.SrcOut);
        J2D_COMPOSITE_OPS[PictOp.OutReverse.ordinal()] = new PictOpComposite(PictOp.OutReverse, AlphaComposite.DstOut);
        J2D_COMPOSITE_OPS[PictOp.Atop.ordinal()] = new PictOpComposite(PictOp.Atop, AlphaComposite.SrcAtop);
        J2D_COMPOSITE_OPS[PictOp.AtopReverse.ordinal()] = new PictOpComposite(PictOp.AtopReverse, AlphaComposite.DstAtop);
        J2D_COMPOSITE_OPS[PictOp.Xor.ordinal()] = new PictOpComposite(PictOp.Xor, AlphaComposite.Xor);

        // reserved operations backed by custom composites
        J2D_COMPOSITE_OPS[PictOp.RESERVED_ALPHACOPY.ordinal()] = new PictOpComposite(PictOp.RESERVED_ALPHACOPY, AlphaCopyComposite.instance);

        J2D_COMPOSITE_OPS[PictOp.RESERVED_INFORCA.ordinal()] = new PictOpComposite(PictOp.RESERVED_INFORCA, InForCAMaskComposite.instance);

        // every remaining non-reserved operation uses the generic factor based composite
        for (PictOp pictOp : pictOps) {
            // Reserved operations are never given the generic composite, so only the explicitly
            // assigned ones have an entry.
            if (pictOp.isReserved()) continue;

            // Skipping filled slots keeps the AlphaComposite and custom mappings above from being
            // replaced by the generic composite.
            if (J2D_COMPOSITE_OPS[pictOp.ordinal()] != null) continue;

            J2D_COMPOSITE_OPS[pictOp.ordinal()] = new PictOpComposite(pictOp, new BaseComposite(FactorCalcFactory.build(pictOp)));
        }
    }

    public static PictOpComposite build(@NotNull PictOp pictOp) {
        // Returns the shared instance for the operation, or null if its slot was never filled.
        return J2D_COMPOSITE_OPS[pictOp.ordinal()];
    }

    private CompositeFactory() {
    }
}
