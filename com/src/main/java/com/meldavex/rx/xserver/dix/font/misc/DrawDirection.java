package com.meldavex.rx.xserver.dix.font.misc;

/**
 * Used to specify which direction the scanlines should be drawn.
 */
public enum DrawDirection {
	/** Draw the scanlines left to right */
	LeftToRight,
	/** Draw the scanlines right to left*/
	RightToLeft,
	/** Draw the scanlines bottom to top*/
	BottomToTop,
	/** Draw the scanlines top to bottom */
	TopToBottom
}
