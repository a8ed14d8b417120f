/*
 * Maps each PictOp to a calculator through a static array indexed by the enum ordinal. The table
 * is filled once in the static initializer, and build only reads it, so every call for the same
 * operation returns the same object rather than a new one. Sharing is harmless because none of the
 * shown calculators holds instance state; FactorCalc has only static constants. Several operations
 * share one instance: the Disjoint and Conjoint forms of Clear, Src and Dst reuse the plain ones,
 * and DisjointOverReverse reuses the Saturate calculator.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

import com.meldavex.rx.xserver.extensions.render.structures.PictOp;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Factory which builds factor calculators for Picture operations
 */
public class FactorCalcFactory {
    /**
     * Indexed by PictOp.ordinal(); any constant without an assignment below keeps a null slot, and
     * build returns null for it.
     */
    @NotNull private static final IFactorCalc[] CALCULATORS;
    static {
        // Sized from the number of PictOp constants, so every ordinal is a valid index and no
        // lookup can go out of bounds.
        CALCULATORS = new IFactorCalc[EnumSet.allOf(PictOp.class).size()];
        // Each plain operation gets its own instance here; the Disjoint and Conjoint entries below
        // either get their own class or reuse one of these.
        CALCULATORS[PictOp.Clear.ordinal()] = new ClearFactorCalc();
        CALCULATORS[PictOp.Src.ordinal()] = new SrcFactorCalc();
        CALCULATORS[PictOp.Dst.ordinal()] = new DstFactorCalc();
        CALCULATORS[PictOp.Over.ordinal()] = new OverFactorCalc();
        CALCULATORS[PictOp.OverReverse.ordinal()] = new OverReverseFactorCalc();
        CALCULATORS[PictOp.In.ordinal()] = new InFactorCalc();
        CALCULATORS[PictOp.InReverse.ordinal()] = new InReverseFactorCalc();
        CALCULATORS[PictOp.Out.ordinal()] = new OutFactorCalc();
        CALCULATORS[PictOp.OutReverse.ordinal()] = new OutReverseFactorCalc();
        CALCULATORS[PictOp.Atop.ordinal()] = new AtopFactorCalc();
        CALCULATORS[PictOp.AtopReverse.ordinal()] = new AtopReverseFactorCalc();
        CALCULATORS[PictOp.Xor.ordinal()] = new XorFactorCalc();
        CALCULATORS[PictOp.Add.ordinal()] = new AddFactorCalc();
        CALCULATORS[PictOp.Saturate.ordinal()] = new SaturateFactorCalc();
        // Clear, Src and Dst factors are constants that ignore both alphas, so the Disjoint forms
        // give identical results by sharing the plain instances.
        CALCULATORS[PictOp.DisjointClear.ordinal()] = CALCULATORS[PictOp.Clear.ordinal()];
        CALCULATORS[PictOp.DisjointSrc.ordinal()] = CALCULATORS[PictOp.Src.ordinal()];
        CALCULATORS[PictOp.DisjointDst.ordinal()] = CALCULATORS[PictOp.Dst.ordinal()];
        CALCULATORS[PictOp.DisjointOver.ordinal()] = new DisjointOverFactorCalc();
        // DisjointOverReverse takes the Saturate calculator: source factor min(1, (1 -
        // alphaB)/alphaA) and destination factor one.
        CALCULATORS[PictOp.DisjointOverReverse.ordinal()] = CALCULATORS[PictOp.Saturate.ordinal()];
        CALCULATORS[PictOp.DisjointIn.ordinal()] = new DisjointInFactorCalc();
        CALCULATORS[PictOp.DisjointInReverse.ordinal()] = new DisjointInReverseFactorCalc();
        CALCULATORS[PictOp.DisjointOut.ordinal()] = new DisjointOutFactorCalc();
        CALCULATORS[PictOp.DisjointOutReverse.ordinal()] = new DisjointOutReverseFactorCalc();
        CALCULATORS[PictOp.DisjointAtop.ordinal()] = new DisjointAtopFactorCalc();
        CALCULATORS[PictOp.DisjointAtopReverse.ordinal()] = new DisjointAtopReverseFactorCalc();
        CALCULATORS[PictOp.DisjointXor.ordinal()] = new DisjointXorFactorCalc();
        // As with the Disjoint group, the Conjoint forms of Clear, Src and Dst share the plain
        // constant-factor instances.
        CALCULATORS[PictOp.ConjointClear.ordinal()] = CALCULATORS[PictOp.Clear.ordinal()];
        CALCULATORS[PictOp.ConjointSrc.ordinal()] = CALCULATORS[PictOp.Src.ordinal()];
        CALCULATORS[PictOp.ConjointDst.ordinal()] = CALCULATORS[PictOp.Dst.ordinal()];
        CALCULATORS[PictOp.ConjointOver.ordinal()] = new ConjointOverFactorCalc();
        CALCULATORS[PictOp.ConjointOverReverse.ordinal()] = new ConjointOverReverseFactorCalc();
        CALCULATORS[PictOp.ConjointIn.ordinal()] = new ConjointInFactorCalc();
        CALCULATORS[PictOp.ConjointInReverse.ordinal()] = new ConjointInReverseFactorCalc();
        CALCULATORS[PictOp.ConjointOut.ordinal()] = new ConjointOutFactorCalc();
        CALCULATORS[PictOp.ConjointOutReverse.ordinal()] = new ConjointOutReverseFactorCalc();
        CALCULATORS[PictOp.ConjointAtop.ordinal()] = new ConjointAtopFactorCalc();
        CALCULATORS[PictOp.ConjointAtopReverse.ordinal()] = new ConjointAtopReverseFactorCalc();
        CALCULATORS[PictOp.ConjointXor.ordinal()] = new ConjointXorFactorCalc();
    }

    /**
     * Builds factor calculator for specified Picture operation
     * @param pictOp Picture operation to build calculator for
     * @return IFactorCalc by specified Picture operation
     */
    public static IFactorCalc build(@NotNull final PictOp pictOp) {
        // A lookup, not a construction: the returned object is shared across callers, and a null
        // pictOp throws NullPointerException when ordinal() is called.
        return CALCULATORS[pictOp.ordinal()];
    }

    // Protects from the only useless common factory instantiation
    private FactorCalcFactory() {}
}
