/*
 * Describes one trapezoid as four corner points plus an origin, and passes its extents box to the
 * MaskShapeObject base. On first call, getShape turns the corners into a closed Path2D outline and
 * stores it in the inherited fillShape field, so later calls return that same path. equals and
 * hashCode combine the base class result with the origin and all four corners.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.request.helper.MaskShapeObject;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Trapezoid extends MaskShapeObject {
	private final int originX;
	private final int originY;

	/**
	 * Corner coordinates in floating point. The outline joins them in the order top-left,
	 * top-right, bottom-right, bottom-left.
	 */
	@NotNull private final Point2D.Float topLeft;
	@NotNull private final Point2D.Float bottomLeft;
	@NotNull private final Point2D.Float topRight;
	@NotNull private final Point2D.Float bottomRight;

	public Trapezoid(
		int originX,
		int originY,
		@NotNull Box shapeExtents,
		@NotNull Point2D.Float topLeft,
		@NotNull Point2D.Float bottomLeft,
		@NotNull Point2D.Float topRight,
		@NotNull Point2D.Float bottomRight
	) {
		super(shapeExtents);
		this.originX = originX;
		this.originY = originY;
		this.topLeft = topLeft;
		this.bottomLeft = bottomLeft;
		this.topRight = topRight;
		this.bottomRight = bottomRight;
	}

	public int originX() {
		return originX;
	}

	public int originY() {
		return originY;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		if (!super.equals(obj))
			return false;
		Trapezoid that = (Trapezoid)obj;

		return
			originX == that.originX &&
			originY == that.originY &&
			bottomLeft.equals(that.bottomLeft) &&
			bottomRight.equals(that.bottomRight) &&
			topLeft.equals(that.topLeft) &&
			topRight.equals(that.topRight);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + originX;
		result = 31 * result + originY;
		result = 31 * result + topLeft.hashCode();
		result = 31 * result + bottomLeft.hashCode();
		result = 31 * result + topRight.hashCode();
		result = 31 * result + bottomRight.hashCode();
		return result;
	}

	@Nullable
	@Override
	public Shape getShape() {
		// Walking the corners around the perimeter, rather than down the left side and then the
		// right, keeps the outline from crossing itself.
		if (fillShape == null) {
			fillShape = new Path2D.Float();
			fillShape.moveTo(topLeft.x, topLeft.y);
			fillShape.lineTo(topRight.x, topRight.y);
			fillShape.lineTo(bottomRight.x, bottomRight.y);
			fillShape.lineTo(bottomLeft.x, bottomLeft.y);
			fillShape.closePath();
		}
		return fillShape;
	}
}
