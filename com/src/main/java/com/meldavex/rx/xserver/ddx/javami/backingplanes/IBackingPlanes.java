package com.meldavex.rx.xserver.ddx.javami.backingplanes;

import com.meldavex.rx.xserver.dix.region.Region;

import java.io.Serializable;

public interface IBackingPlanes extends Serializable {

	/**
	 * It's only harmful to get this wrong in one direction; if it returns true when it really isn't.
	 * @return false when it's ABSOLUTELY NOT in effect; true when it might be.  Only used for optimization.
	 */
	boolean isInEffect();

	/**
	 * Apply the backing pixel over the window's whole backed area; the partial implementation uses
	 * the window's backing clip.
	 */
	void applyBackingPixels();

	/**
	 * Apply the backing pixel only for a specific region.
	 * @param backedAreaAbsolute the region, in absolute coordinates, to apply the backing pixel to
	 */
	void applyBackingPixel(Region backedAreaAbsolute);
}
