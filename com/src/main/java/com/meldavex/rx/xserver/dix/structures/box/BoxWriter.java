package com.meldavex.rx.xserver.dix.structures.box;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;

import org.jetbrains.annotations.NotNull;

public class BoxWriter extends Box
{
	public BoxWriter()
	{
		super();
	}

	/**
	 * Adds delta to base, clamping the result to the short range.
	 */
	protected static short incrementShort(
		final short base,
		final int delta
	)
	{
		// The headroom check runs in int before adding, so the sum never wraps. Example: base
		// 32000, delta 1000 exceeds headroom 767 and clamps to 32767.
		if (delta >= 0 ? delta <= Short.MAX_VALUE - base : delta >= Short.MIN_VALUE - base) {
			return (short)(base + delta);
		} else {
			return delta >= 0 ? Short.MAX_VALUE : Short.MIN_VALUE;
		}
	}

	public BoxWriter(
		@NotNull final Box box
	)
	{
		super(box);
	}

	public BoxWriter(
		final short px1,
		final short py1,
		final short px2,
		final short py2
	)
	{
		super(px1, py1, px2, py2);
	}

	public BoxWriter(
		final int px1,
		final int py1,
		final int px2,
		final int py2
	)
	{
		super(px1, py1, px2, py2);
	}

	public BoxWriter(
		@NotNull final RawRECTANGLE rect
	)
	{
		super(rect);
	}

	public @NotNull BoxWriter copy()
	{
		return new BoxWriter(
			this.x1,
			this.y1,
			this.x2,
			this.y2
		);
	}

	public void copy(final @NotNull Box otherBox)
	{
		this.x1 = otherBox.getX1();
		this.y1 = otherBox.getY1();
		this.x2 = otherBox.getX2();
		this.y2 = otherBox.getY2();
	}

	/**
	 * Inverted sentinel so that the first extend adopts the added box's edges exactly. Until then
	 * width is negative and isValid is false.
	 */
	public void empty()
	{
		this.x1 = Short.MAX_VALUE;
		this.y1 = Short.MAX_VALUE;
		this.x2 = Short.MIN_VALUE;
		this.y2 = Short.MIN_VALUE;
	}

	/**
	 * Adds the input region to the present region so that the resulting
	 * region is the bounding box of the two.
	 */
	public void extend(final @NotNull Box box)
	{
		// Empty input boxes are not skipped; their edges still widen the bounds.
		this.extend(
			box.getX1(),
			box.getY1(),
			box.getX2(),
			box.getY2()
		);
	}

	/**
	 * Adds the input region to the present region so that the resulting
	 * region is the bounding box of the two.
	 */
	public void extend(
		final short shortPX1,
		final short shortPY1,
		final short shortPX2,
		final short shortPY2
	)
	{
		if (shortPX1 < this.x1) {
			this.x1 = shortPX1;
		}

		if (shortPY1 < this.y1) {
			this.y1 = shortPY1;
		}

		if (shortPX2 > this.x2) {
			this.x2 = shortPX2;
		}

		if (shortPY2 > this.y2) {
			this.y2 = shortPY2;
		}
	}

	/**
	 * Adds the input region to the present region so that the resulting
	 * region is the bounding box of the two.
	 */
	public void extend(
		final int px1,
		final int py1,
		final int px2,
		final int py2
	)
	{
		this.extend(
			RawRECTANGLE.asShort(px1),
			RawRECTANGLE.asShort(py1),
			RawRECTANGLE.asShort(px2),
			RawRECTANGLE.asShort(py2)
		);
	}

	/**
	 * Exactly set the intersection of this and other.  It's the sized region where both this and other overlap.
	 *
	 * @param box Another box; not modified.
	 */
	public void intersect(
		final @NotNull Box box
	)
	{
		if (box.getX1() > this.x1) {
			this.x1 = box.getX1();
		}

		if (box.getY1() > this.y1) {
			this.y1 = box.getY1();
		}

		if (box.getX2() < this.x2) {
			this.x2 = box.getX2();
		}

		if (box.getY2() < this.y2) {
			this.y2 = box.getY2();
		}

		// Disjoint inputs collapse to a zero-size box instead of an inverted one. Example:
		// (0,0,10,10) with (20,0,30,10) gives x1 = 20, x2 = 20.
		if (this.x2 < this.x1) {
			this.x2 = this.x1;
		}

		if (this.y2 < this.y1) {
			this.y2 = this.y1;
		}
	}

	/**
	 * Translate this box by (dx, dy) in place. Create a copy first if this is undesired.
	 *
	 * <p>Each coordinate is clamped to the short range instead of overflowing.
	 */
	public void translate(
		final int dx,
		final int dy
	)
	{
		// Edges clamp independently, so a box pushed past the limit shrinks. Example: 32000..32700
		// moved by 500 becomes 32500..32767.
		this.x1 = incrementShort(this.x1, dx);
		this.y1 = incrementShort(this.y1, dy);
		this.x2 = incrementShort(this.x2, dx);
		this.y2 = incrementShort(this.y2, dy);
	}

	public void setHeight(final int h)
	{
		// Measured from the current y1, so set y1 first. A negative h leaves an inverted box.
		this.y2 = incrementShort(this.y1, h);
	}

	public void setWidth(final int w)
	{
		this.x2 = incrementShort(this.x1, w);
	}

	public void setX1(final short px1)
	{
		this.x1 = px1;
	}

	public void setX1(final int px1)
	{
		this.x1 = RawRECTANGLE.asShort(px1);
	}

	public void setX2(final short px2)
	{
		this.x2 = px2;
	}

	public void setX2(final int px2)
	{
		this.x2 = RawRECTANGLE.asShort(px2);
	}

	public void setY1(final short py1)
	{
		this.y1 = py1;
	}

	public void setY1(final int py1)
	{
		this.y1 = RawRECTANGLE.asShort(py1);
	}

	public void setY2(final short py2)
	{
		this.y2 = py2;
	}

	public void setY2(final int py2)
	{
		this.y2 = RawRECTANGLE.asShort(py2);
	}
}
