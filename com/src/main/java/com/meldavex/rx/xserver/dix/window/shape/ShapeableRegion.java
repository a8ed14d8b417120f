package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the default box and an optional shape region for one ShapeKind; shapeRegion always exists
 * but is only meaningful while shapePresent is true.
 */
public abstract class ShapeableRegion implements IShapeableRegion {

	@NotNull
	private final ShapeKind kind;
	@NotNull
	protected final BoxWriter defaultBox;

	private boolean shapePresent;

	@NotNull
	private final RegionWriter shapeRegion;

	@OmitFromEqualsAndHashCode
	@NotNull
	protected final IShapeableRegionAccessor window;

	public ShapeableRegion(@NotNull ShapeKind kind, @NotNull IShapeableRegionAccessor window) {
		this.kind = kind;
		this.defaultBox = new BoxWriter();
		// This class is facade around an additional RegionWriter.  If shapePresent is false the region is not used,
		// so it makes sense to not actually set it - users will call setShape() when they set it.
		this.shapePresent = false;
		this.shapeRegion = RegionFactory.getInstance().createRegionWriter();
		this.window = window;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ShapeableRegion that = (ShapeableRegion)o;

		if (shapePresent != that.shapePresent) return false;
		if (kind != that.kind) return false;
		if (!defaultBox.equals(that.defaultBox)) return false;
		return shapeRegion.equals(that.shapeRegion);
	}

	// Intentionally excludes "window".
	@Override
	public int hashCode() {
		int result = defaultBox.hashCode();
		result = 31 * result + (shapePresent ? 1 : 0);
		result = 31 * result + kind.ordinal();
		result = 31 * result + shapeRegion.hashCode();
		return result;
	}

	@Override
	@NotNull
	public Box getDefault() {
		return defaultBox;
	}

	@Override
	public final boolean isShaped() {
		return shapePresent;
	}

	@Override
	public final Region getShape() {
		// Returns null while unshaped, even if shapeRegion still holds an earlier region.
		return isShaped() ? shapeRegion : null;
	}

	@Override
	public final void setShape(@Nullable Region region) {
		// The window is notified only on a shaped/unshaped transition; replacing one shape with
		// another sends nothing.
		boolean wasShapePresent = shapePresent;
		shapePresent = region != null;
		if (shapePresent) {
			shapeRegion.copy(region);
		}

		if (wasShapePresent != shapePresent) {
			window.notifyShapedChanged(kind, shapePresent);
		}
	}

	/*
	Intersect the default box with the window's bounding shape and the given clientShape, both of which are in
	window-relative coordinates. The returned region is in the same coordinates as the default box.
	*/
	protected final Region getEffectiveShape(@Nullable Region clientShape) {
		Region clientBorder = window.getBoundingShape();
		RegionWriter result = RegionFactory.getInstance().createRegionWriter(defaultBox);

		// if there isn't a shape, then leave the default box as is
		if (clientBorder != null || clientShape != null) {
			// Both shapes are window-relative, so the box is shifted there first. Example: window
			// at (10,20), box (10,20)-(110,70) becomes (0,0)-(100,50), then is shifted back
			// afterwards.
			result.translate(-window.getX(), -window.getY());

			// apply the window shape
			if (clientBorder != null) {
				result.intersect(clientBorder);
			}

			// apply the client shape
			if (clientShape != null) {
				result.intersect(clientShape);
			}

			// convert to root coords
			result.translate(window.getX(), window.getY());
		}

		return result;
	}
}
