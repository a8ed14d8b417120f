package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.window.WindowReference;

import java.io.Serializable;

/**
 * ppLayerWin is filled in first, even when pFirst is null and nothing gets marked.
 */
public interface IMiMarkOverlappedWindows extends Serializable {
	/**
	 * Marks the viewable windows, starting at pFirst, that overlap the border extents of pWin.
	 * 
	 * @param pWin	Window whose border extents are checked
	 * @param pFirst	First sibling window to check, or null
	 * @param ppLayerWin	Receives pWin, if not null
	 * @return	Whether any window was marked
	 */
	boolean miMarkOverlappedWindows(final Window pWin, final Window pFirst, final WindowReference ppLayerWin);
}
