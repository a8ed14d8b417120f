/*
 * Draws rectangle outlines through one of two shared routines chosen by validate from the GC line
 * attributes; polyRectangle must follow validate, since func is null until then.
 */
package com.meldavex.rx.xserver.ddx.javami.ops;

import com.meldavex.rx.xserver.ddx.javami.graphics.polyrectangle.PolyRectFilledRects;
import com.meldavex.rx.xserver.ddx.javami.graphics.polyrectangle.PolyRectLines;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.JoinStyle;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyRectangle;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GCOpsPolyRectangle implements IGCOpsPolyRectangle {
	@NotNull
	private final static IGCOpsPolyRectangle filledRectsFunc = new PolyRectFilledRects();
	private final static IGCOpsPolyRectangle linesFunc = new PolyRectLines();

	@Nullable
	private IGCOpsPolyRectangle func = null;

	@Override
	public void polyRectangle(Drawable pDraw, GC pGC, RectangleIterator iterator) {
		func.polyRectangle(pDraw, pGC, iterator);
	}

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		final LineStyle lineStyle = gc.getLineStyle();
		final JoinStyle joinstyle = gc.getJoinStyle();
		final int lw = gc.getLineWidth();
		// Solid lines with miter joins and nonzero width use the filled-rectangles routine; any
		// other mix, width 0 included, uses the lines routine.
		boolean isSolidFilledRect =
			(lineStyle == LineStyle.Solid) && (joinstyle == JoinStyle.Miter) && (lw != 0);

		if (isSolidFilledRect)
			func = filledRectsFunc;
		else
			func = linesFunc;

		// The choice is redone on every call before the chosen routine validates itself.
		func.validate(gc, stateChanges);
	}
}
