/*
 * Fills the backing-plane bits of the window's backing surface with its backing pixel, over the
 * backing clip or a given absolute region. The region is converted to surface coordinates, then
 * each box is written row by row through a reduced pixel iterator while the surface is held
 * acquired.
 */
package com.meldavex.rx.xserver.ddx.javami.backingplanes;

import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.IReducedPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions.GenericSetFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions.IGenericReducedCalculator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;

public class PartialBackingPlanes implements IBackingPlanes {

	@NotNull private final Window window;

	public PartialBackingPlanes(@NotNull Window window) {this.window = window;}

	@Override
	public boolean isInEffect() {
		// Always true, so callers never skip this strategy; true is the harmless answer.
		return true;
	}


	@Override
	public void applyBackingPixels() {
		applyBackingPixel(window.getBackingClip());
	}

	@Override
	public void applyBackingPixel(Region backedAreaAbsolute) {
		// Returns before touching the surface, so an empty region runs no acquire and release
		// pair.
		if (backedAreaAbsolute.isEmpty()) {
			return;
		}

		final IDDXDrawable surface = window.getDDXWindow().getBackingSurface();

		final int backingMask = window.getEffectiveBackingPlanes();
		final int backingPixel = window.getMaskedBackingPixel();
		// With mask 0x0F and pixel 0xAB, the second argument is 0xA0, which keeps only the bits
		// outside the planes.
		final IGenericReducedCalculator calc = new GenericSetFunc(backingMask, backingPixel & ((~backingMask)));

		final ReducedFunc func = new ReducedFunc(calc);
		final IReducedPixelIterator iter = ReducedPixelIterator.factory(func);

		assert surface != null;
		surface.acquireDrawingSurface();
		try {
			final Region backedAreaOnSurface = surface.convertRegionToSurface(backedAreaAbsolute);
			final ISurfaceBuffer buffer = surface.getBuffer();
			func.setDstBuffer(buffer);

			// Now draw over that region.
			for (Box box : backedAreaOnSurface) {
				// Each row writes box-width pixels from its left edge; a box from (2,5) to (6,7)
				// covers rows 5 and 6, four pixels each.
				for (int row = box.top(); row < box.bottom(); row++) {
					final int index = buffer.getPixelIndexForPoint(box.left(), row);
					iter.iterate(index, box.getWidth());
				}

				surface.dirtyBox(box);
			}
		} finally {
			surface.releaseDrawingSurface();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PartialBackingPlanes that = (PartialBackingPlanes) o;
		// Equality and hashCode both use only the window's XID.
		return this.window.getXID().equals(that.window.getXID());
	}

	@Override
	public int hashCode() {
		return window.getXID().hashCode();
	}
}
