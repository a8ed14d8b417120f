package com.meldavex.rx.xserver.extensions.shape.protocol;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.window.IWindowExtents;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Definition of shape operations
 * 
 */
public enum ShapeOperation {

	/**
	 * Replaces the destination window shape with the source region. The
	 * provided source region is handed to the destination window as is,
	 * so it should not be modified afterwards.
	 */
	SET {
		@Override
		public Region getRegionForOp(IWindowExtents pWin, ShapeKind kind, Region srcRgn) {
			// srcRgn is passed on uncopied and may be null; the window takes it over as its shape.
			return srcRgn;
		}
	},

	/**
	 * Unions the source and destination regions. The result will be owned by
	 * the window.
	 */
	UNION {
		@Override
		@Nullable
		public Region getRegionForOp( @NotNull IWindowExtents pWin, ShapeKind kind, Region srcRgn) {

			IShapeableRegion windowRegion = pWin.getRegion(kind);

			RegionWriter region;
			// An unshaped window yields null here, unlike INTERSECT, which passes srcRgn through.
			if (windowRegion.isShaped()) {
				region =  RegionUtil.union(windowRegion.getShape(), srcRgn);
			}
			else {
				region = null;
			}
			return region;
		}

	},

	/**
	 * Intersects the source and destination regions. The result will be owned
	 * by the window.
	 */
	INTERSECT {
		@Override
		public Region getRegionForOp( @NotNull IWindowExtents pWin, ShapeKind kind, Region srcRgn) {

			IShapeableRegion windowRegion = pWin.getRegion(kind);

			Region result;
			if (windowRegion.isShaped()) {
				result =  RegionUtil.intersect(windowRegion.getShape(), srcRgn);
			}
			else {
				// With no current shape, the source itself becomes the result, uncopied.
				result = srcRgn;
			}
			return result;
		}
	},

	/**
	 * Subtracts the source region form the destination region. The
	 * destination region is taken in window coordinates, using the
	 * default region of the destination window if it is not shaped.
	 */
	SUBTRACT {
		@Override
		public Region getRegionForOp(
		        @NotNull IWindowExtents pWin,
		        @NotNull ShapeKind kind,
		        Region srcRgn) {

			// getAsSource returns a new window-relative copy, so subtracting in place leaves the
			// window's stored shape intact.
			RegionWriter result = kind.getAsSource(pWin);
			result.subtract(srcRgn);

			return result;
		}
	},

	/**
	 * Subtracts the destination region from the source region. An unshaped
	 * destination window yields an empty region.
	 */
	INVERT {
		@Override
		public Region getRegionForOp( @NotNull IWindowExtents pWin, ShapeKind kind, Region srcRgn) {

			IShapeableRegion windowRegion = pWin.getRegion(kind);

			RegionWriter result;
			// Source minus destination. An unshaped window always yields a new empty region.
			if (windowRegion.isShaped()) {
				result = RegionUtil.subtract(srcRgn, windowRegion.getShape());
			}
			else {
				result = RegionFactory.getInstance().createRegionWriter();
			}
			return result;
		}
	},
	;

	/**
	 * Gets the region that will be used for this operation.
	 * 
	 * @param pWin window being reshaped
	 * @param kind the shape kind
	 * @param srcRgn the source region
	 *
	 * @return A Region that will be used as the set region for this operation. This
	 *          may be a different region than the provided region.
	 *          
	 *          May return null.
	 */
	@Nullable
	public abstract Region getRegionForOp(IWindowExtents pWin, ShapeKind kind, Region srcRgn );
}
