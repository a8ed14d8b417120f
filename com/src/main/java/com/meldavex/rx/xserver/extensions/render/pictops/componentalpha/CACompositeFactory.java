/*
 * Chooses the composite for a picture operation when a component-alpha mask is present. Operations
 * listed in ALPHA_A_OPS_SET get a PictOpComposite wrapping a BaseCAComposite, built from the
 * operation's factor calculator and the mask picture. Every other operation gets the plain
 * composite from CompositeFactory, and the mask picture is not used for those.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.componentalpha;

import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.FactorCalcFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.CompositeFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CACompositeFactory {

	/**
	 * These are the operations that build a BaseCAComposite. An operation absent from this set
	 * does not use the mask at all.
	 */
	private static final Set ALPHA_A_OPS_SET = EnumSet.of(
			PictOp.Over,
			PictOp.InReverse,
			PictOp.OutReverse,
			PictOp.Atop,
			PictOp.AtopReverse,
			PictOp.Xor,
			PictOp.Saturate,
			PictOp.DisjointOver,
			PictOp.DisjointOverReverse,
			PictOp.DisjointIn,
			PictOp.DisjointInReverse,
			PictOp.DisjointOut,
			PictOp.DisjointOutReverse,
			PictOp.DisjointAtop,
			PictOp.DisjointAtopReverse,
			PictOp.DisjointXor,
			PictOp.ConjointOver,
			PictOp.ConjointOverReverse,
			PictOp.ConjointIn,
			PictOp.ConjointInReverse,
			PictOp.ConjointOut,
			PictOp.ConjointOutReverse,
			PictOp.ConjointAtop,
			PictOp.ConjointAtopReverse,
			PictOp.ConjointXor);

	public static boolean isAlphaAUsedByOp(PictOp pictOp) {
		// EnumSet.contains returns false for null instead of throwing.
		return ALPHA_A_OPS_SET.contains(pictOp);
	}

	public static PictOpComposite build(@NotNull final PictOp pictOp,
	                                    @NotNull final Picture componentAlphaPicture) {
		final PictOpComposite result;
		if (isAlphaAUsedByOp(pictOp)) {
			result = new PictOpComposite(pictOp, new BaseCAComposite(
					FactorCalcFactory.build(pictOp),
					componentAlphaPicture
			));
		} else {
			// The mask picture is not passed on here, so these operations blend without
			// per-channel alpha.
			result = CompositeFactory.build(pictOp);
		}
		return result;
	}

	private CACompositeFactory() {
		// static factory, not instantiable
	}
}
