package com.meldavex.rx.xserver.extensions.shape.protocol;

import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.window.IWindowExtents;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegion;

import org.jetbrains.annotations.NotNull;

/**
 * Kind parameter for shape requests
 * 
 */
public enum ShapeKind {
	/**
	 * Order matches the SHAPE protocol kind values 0 to 2; sendShapeNotify sends ordinal() as the
	 * kind.
	 */
	BOUNDING,
	CLIP,
	INPUT;

	/*
	 * Returns a RegionWriter for the requested region in window coordinates.
	 * Processes all the default shape case.
	 * 
	 * Will return a non-null value.
	 * 
	 * Returned writer is a new copy and can be saved directly.
	 */

	/**
	 *
	 * @param window window to query
	 * @return region writer
	 */
	public RegionWriter getAsSource( @NotNull IWindowExtents window ) {

		IShapeableRegion region = window.getRegion(this);
		RegionWriter rgn;

		// Each branch builds a new writer, so callers may mutate the result without touching the
		// window's region.
		if( region.isShaped() ) {
			rgn = RegionFactory.getInstance().createRegionWriter( region.getShape() );

		} else {
			rgn = RegionFactory.getInstance().createRegionWriter(region.getDefault());
			// The default region is offset by the window origin. For example, a default box at
			// (10,20) becomes (0,0) in window coordinates.
			rgn.translate(-window.getX(), -window.getY());
		}

		return rgn;
	}
}
