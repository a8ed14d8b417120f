/*
 * Box is an axis-aligned rectangle stored as four short edges: the left and top edges are included
 * and the right and bottom edges are excluded. Constructors take AWT, protocol or XRectangle
 * shapes and turn each origin plus width and height into the far edges. Queries such as overlaps,
 * subsumes and isPointInBox all use these half-open edges. subtract cuts one box out of another
 * and returns the pieces that remain. Boxes sort by their top edge and then by their left edge.
 */
package com.meldavex.rx.xserver.dix.structures.box;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.structures.XRectangle;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"UnusedDeclaration",
	            "RefusedBequest"})
@EqualsAndHashCodeDetectorPragma(
	skipEquals=false,
	skipHashCode=false,
	allowMixedTypeComparisons=true
)
public class Box implements Comparable, Serializable {
	/**
	 * Left edge, inclusive.
	 */
	protected short x1;

	/**
	 * Top edge, inclusive.
	 */
	protected short y1;

	/**
	 * Right edge, exclusive.
	 */
	protected short x2;

	/**
	 * Bottom edge, exclusive.
	 */
	protected short y2;

	public Box()
	{
		this.x1 = 0;
		this.y1 = 0;
		this.x2 = 0;
		this.y2 = 0;
	}

	public Box(
		final short px1,
		final short py1,
		final short px2,
		final short py2
	)
	{
		this.x1 = px1;
		this.y1 = py1;
		this.x2 = px2;
		this.y2 = py2;
	}

	public Box(
		final int px1,
		final int py1,
		final int px2,
		final int py2
	)
	{
		// The int values pass through RawRECTANGLE.asShort before they are stored, so this
		// constructor never writes an int directly into a short field.
		this.x1 = RawRECTANGLE.asShort(px1);
		this.y1 = RawRECTANGLE.asShort(py1);
		this.x2 = RawRECTANGLE.asShort(px2);
		this.y2 = RawRECTANGLE.asShort(py2);
	}

	public Box(@NotNull final Box box)
	{
		this.x1 = box.x1;
		this.y1 = box.y1;
		this.x2 = box.x2;
		this.y2 = box.y2;
	}

	public Box(@NotNull final XRectangle xrect)
	{
		// The right and bottom edges are computed as origin plus size. For example, x=5 and
		// width=10 give x2=15.
		this(
			xrect.getX(),
			xrect.getY(),
			xrect.getX() + xrect.getWidth(),
			xrect.getY() + xrect.getHeight()
		);
	}

	public Box(@NotNull final RawRECTANGLE rawRect)
	{
		this(
			rawRect.x,
			rawRect.y,
			rawRect.x + rawRect.width,
			rawRect.y + rawRect.height
		);
	}

	public Box(@NotNull final Rectangle rect)
	{
		this(
			rect.x,
			rect.y,
			rect.x + rect.width,
			rect.y + rect.height
		);
	}

	public final short getX1()
	{
		return this.x1;
	}

	public final short getX2()
	{
		return this.x2;
	}

	public final short getY1()
	{
		return this.y1;
	}

	public final short getY2()
	{
		return this.y2;
	}

	private void writeObject(@NotNull final ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	public static String formatPoint(@NotNull final Point p)
	{
		return formatXY(p.x, p.y);
	}

	public static String formatXY(
		final int x,
		final int y
	)
	{
		final StringBuilder buf = new StringBuilder();
		buf.append(POINT_OPEN);
		buf.append(x);
		buf.append(COMMA);
		buf.append(y);
		buf.append(POINT_CLOSE);
		final String result = buf.toString();
		return result;
	}

	public final boolean isEqualToRect(@NotNull final RawRECTANGLE rect)
	{
		// The width and height are derived as x2-x1 and y2-y1 so they can be compared with the
		// rectangle's size fields.
		return
			this.getX1() == rect.x &&
			this.getY1() == rect.y &&
			this.getWidth() == rect.width &&
			this.getHeight() == rect.height;
	}

	@Override
	public final boolean equals(final Object obj)
	{
		// All four edges must match for two boxes to be equal. compareTo looks only at the origin,
		// so two boxes with the same origin but different sizes compare as 0 and are still not
		// equal.
		if (obj instanceof Box) {
			final Box box = (Box)obj;
			return
				this.x1 == box.x1 &&
				this.x2 == box.x2 &&
				this.y1 == box.y1 &&
				this.y2 == box.y2;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		int result = 0;
		// Each short is widened to int with sign extension, so a negative edge fills the high
		// bits. For the box (1,2,3,4) the hash is 0x04030201. If x1 is -1, every bit of the result
		// is set.
		result |= this.y2 << 24;
		result |= this.x2 << 16;
		result |= this.y1 << 8;
		result |= this.x1;
		return result;
	}

	@SuppressWarnings({"HardcodedLineSeparator"})
	@Override
	public String toString()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append(formatXY(this.x1, this.y1));
		buf.append('-');
		buf.append(DISTANCE_OPEN);
		// The text shows the origin and then the size, such as "(10,20)-[30,30]". The word "empty"
		// is printed only when the width and the height are both zero.
		if (this.getWidth() == 0 && this.getHeight() == 0) {
			buf.append("empty");
		} else {
			buf.append(this.getWidth()).append(',').append(this.getHeight());
		}
		buf.append(DISTANCE_CLOSE);
		final String result = buf.toString();
		return result;
	}

	public final int left()
	{
		return this.x1;
	}

	public final int right()
	{
		return this.x2;
	}

	public final int getWidth()
	{
		return this.x2 - this.x1;
	}

	public final int top()
	{
		return this.y1;
	}

	public final int bottom()
	{
		return this.y2;
	}

	public final int getHeight()
	{
		return this.y2 - this.y1;
	}

	/**
	 * Compares y values and then x values.
	 */
	@Override
	public int compareTo(@NotNull final Object o)
	{
		int result;
		// The box with the smaller y1 sorts first. When y1 is tied, the box with the smaller x1
		// sorts first.
		if (o instanceof Box) {
			final Box box = (Box)o;
			if (this.y1 < box.y1) {
				result = -1;
			} else if (this.y1 == box.y1) {
				if (this.x1 < box.x1) {
					result = -1;
				} else if (this.x1 == box.x1) {
					result = 0;
				} else {
					result = 1;
				}
			} else {
				result = 1;
			}
		} else {
			throw new IllegalArgumentException(
				"Box.compareTo() argument was not a Box: "
				+ o.getClass().getName()
			);
		}

		return result;
	}

	/**
	 * True if the box has non-negative width and height.
	 */
	public final boolean isValid()
	{
		return this.x1 <= this.x2 && this.y1 <= this.y2;
	}

	/**
	 * True if the region covers a zero-area space.
	 */
	public final boolean isEmpty()
	{
		// A box can be valid and still empty. For example, when x1 equals x2, isValid is true and
		// isEmpty is also true.
		return this.x1 >= this.x2 || this.y1 >= this.y2;
	}

	public final boolean overlaps(@NotNull final Box box)
	{
		// The comparisons are strict, so boxes that only share an edge do not overlap. For
		// example, (0,0,10,10) and (10,0,20,10) fail the test 10<10.
		return
			this.x1 < box.getX2() &&
			this.x2 > box.getX1() &&
			this.y1 < box.getY2() &&
			this.y2 > box.getY1();
	}

	public final boolean isPointInBox(final int x, final int y)
	{
		// A point on the right or bottom edge falls outside the box.
		return this.x1 <= x && this.x2 > x && this.y1 <= y && this.y2 > y;
	}

	public final boolean subsumes(@NotNull final Box box)
	{
		return
			this.x1 <= box.getX1() &&
			this.x2 >= box.getX2() &&
			this.y1 <= box.getY1() &&
			this.y2 >= box.getY2();
	}

	public int area()
	{
		return this.getWidth() * this.getHeight();
	}

	public boolean isSameOrigin(@NotNull final Box box)
	{
		return this.x1 == box.getX1() && this.y1 == box.getY1();
	}

	public @NotNull Rectangle asRectangle()
	{
		return new Rectangle(this.left(), this.top(), this.getWidth(), this.getHeight());
	}

	public @NotNull Area asArea()
	{
		return new Area(this.asRectangle());
	}

	public @NotNull Box[] subtract(final Box other)
	{
		final Box[] result;
		// For this=(0,0,10,10) and other=(2,3,5,6), the remaining pieces are above (0,0,10,3),
		// left (0,3,2,6), right (5,3,10,6) and below (0,6,10,10).
		if (this.overlaps(other)) {
			Box above = null;
			Box left = null;
			Box right = null;
			Box below = null;
			int count = 0;

			// The strips above and below span the full width of this box.
			if (this.y1 < other.y1) {
				above = new Box(
					this.x1,
					this.y1,
					this.x2,
					other.y1);
				++count;
			}

			// The strips on the left and right cover only the rows where the two boxes overlap, so
			// they never overlap the strips above and below.
			if (this.x1 < other.x1) {
				left = new Box(
					this.x1,
					Math.max(this.y1, other.y1),
					other.x1,
					Math.min(this.y2, other.y2));
				++count;
			}

			if (other.x2 < this.x2) {
				right = new Box(
					other.x2,
					Math.max(this.y1, other.y1),
					this.x2,
					Math.min(this.y2, other.y2));
				++count;
			}

			if (other.y2 < this.y2) {
				below = new Box(
					this.x1,
					other.y2,
					this.x2,
					this.y2);
				++count;
			}

			// The first pass only counts the pieces so the array can be given its exact size. The
			// second pass then fills the array in the order above, left, right, below.
			result = new Box[count];
			count = 0;

			if (above != null) {
				result[count++] = above;
			}
			if (left != null) {
				result[count++] = left;
			}
			if (right != null) {
				result[count++] = right;
			}
			if (below != null) {
				result[count] = below;
			}
		} else {
			// When the boxes do not overlap, the result holds this same object rather than a copy.
			result = new Box[]{
				this
			};
		}

		return result;
	}

	public static final char POINT_OPEN = '(';

	public static final char COMMA = ',';

	public static final char POINT_CLOSE = ')';

	public static final char DISTANCE_OPEN = '[';

	public static final char DISTANCE_CLOSE = ']';

	public static final Box[] EMPTY_BOX_ARRAY = new Box[]{};

	// EMPTY_BOX has all four edges at zero, so it is both valid and empty.
	public static final @NotNull Box EMPTY_BOX = new Box();
}
