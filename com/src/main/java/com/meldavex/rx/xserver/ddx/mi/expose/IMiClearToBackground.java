package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Window;

import java.io.Serializable;

/**
 * A zero width or height stands for the full window dimension, so these arguments cannot request
 * an empty clear.
 */
public interface IMiClearToBackground extends Serializable
{
	/**
	 * Clears a specified region of the target window (pWin) using its background attribute or tile.
	 * 
	 * @param pWin			Window
	 * @param x				X-coordinate of the upper-left corner of the region to be cleared, relative to the origin of the window.
	 * @param y				Y-coordinate of the upper-left corner of the region to be cleared, relative to the origin of the window.
	 * @param w				Width of the region to be cleared, in pixels; 0 uses the window width.
	 * @param h				Height of the region to be cleared, in pixels; 0 uses the window height.
	 * @param bSendExpose 	Whether the region is exposed in order to generate Expose events.
	 */
	void miClearToBackground(final Window pWin, int x, int y, int w, int h, final boolean bSendExpose);
}
