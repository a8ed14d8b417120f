package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.PaintWindow;

import java.io.Serializable;

/**
 * The region is in screen coordinates; painters translate each box into window-relative
 * rectangles.
 */
public interface IMiPaintWindow extends Serializable {
	/**
	 * Paints the background or the border of a window.
	 * 
	 * @param pWin	Window to paint
	 * @param prgn	Region to paint
	 * @param what	Indicates what is to be painted
	 */
	void miPaintWindow(final Window pWin, Region prgn, PaintWindow what);
}
