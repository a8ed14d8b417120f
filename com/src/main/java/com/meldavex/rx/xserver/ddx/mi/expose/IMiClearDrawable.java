package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

/**
 * Clears a drawable by filling all of it through a caller-supplied GC.
 */
public interface IMiClearDrawable {
	/**
	 * Fills the whole drawable with the background pixel of the specified GC.
	 * 
	 * @param pDraw		Drawable
	 * @param pGC		GC
	 */
	void miClearDrawable(Drawable pDraw, GC pGC);
}
