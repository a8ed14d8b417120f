/*
 * Reports the backing planes as never in effect, because a window backed on all planes keeps every
 * bit, so both apply methods are empty.
 */
package com.meldavex.rx.xserver.ddx.javami.backingplanes;

import com.meldavex.rx.xserver.dix.region.Region;

/**
 * Backing planes of a window that is backed on all planes: every bit of every pixel is kept, so
 * there are no unbacked planes to fill with the backing pixel.
 */
public class AllBackingPlanes implements IBackingPlanes {
	@Override
	public boolean isInEffect() {
		return false;
	}

	@Override
	public void applyBackingPixels() {
	}

	@Override
	public void applyBackingPixel(Region backedAreaAbsolute) {
	}

	@Override
	public boolean equals(Object o) {
		// Any two instances are equal, and hashCode hashes the class name so that equal instances
		// always hash alike.
		return this == o || (o != null && getClass() == o.getClass());
	}

	@Override
	public int hashCode() {
		return AllBackingPlanes.class.getName().hashCode();
	}
}
