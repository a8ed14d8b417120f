package com.meldavex.rx.xserver.ddx.javami.line.reduced;

import com.meldavex.rx.xserver.ddx.mi.line.MiZeroLine;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

/**
 * Empty implementation of the MiZeroLine to plug into the GC unused line function pointer 
 * in order to avoid a null pointer dereference 
 */
public class ZeroLineNoop extends MiZeroLine {

	/**
	 * Does nothing for any point list, including an empty one, so the drawable is left untouched.
	 */
	@Override
	public void polyLine(final Drawable pDraw, final GC pGC, final CoordinateMode mode, final LISTofPOINT pptInit) {
	}

}
