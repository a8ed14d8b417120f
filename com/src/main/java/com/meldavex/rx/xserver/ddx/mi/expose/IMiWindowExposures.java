package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

import java.io.Serializable;

/**
 * The clear-to-background path passes a region already intersected with the window clip list;
 * pBackingStoreExposed is null without backing store.
 */
public interface IMiWindowExposures extends Serializable {
	/**
	 * Clears a region of the window and sends exposures for it.
	 * 
	 * @param pWin					Window
	 * @param pRegion				Exposed region of the window
	 * @param pBackingStoreExposed	Region exposed from the backing store, or null
	 */
	void miWindowExposures(final Window pWin, final Region pRegion, final Region pBackingStoreExposed);
}
