/*
 * Fills a drawable's full width and height with the GC's background pixel. It does this by making
 * that pixel the foreground for a moment and filling one rectangle at the origin, then restoring
 * the saved foreground.
 */
package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.protocol.datatypes.SingleRectangleIterator;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class MiClearDrawable implements IMiClearDrawable, Serializable {
	/**
	 * Fills the whole drawable with the background pixel of the GC.
	 */
	@Override
	public void miClearDrawable(@NotNull final Drawable pDraw, @NotNull final GC pGC) {
		final int saveForeground = pGC.getFgPixel();
		final XRectangle rect = new XRectangle(0, 0, pDraw.getWidth(), pDraw.getHeight());

		pGC.changeForeground(pGC.getBgPixel());
		pGC.validateGC(pDraw);
		pGC.polyFillRectangle(pDraw, new SingleRectangleIterator(rect));
		// Restoring the foreground and revalidating leave the caller's GC with its own foreground
		// for any later drawing.
		pGC.changeForeground(saveForeground);
		pGC.validateGC(pDraw);
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj != null && this.getClass() == obj.getClass());
	}

	@Override
	public int hashCode() {
		// Sufficient, we have no other fields.
		return 0;
	}
}
