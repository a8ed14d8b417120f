/*
 * Holds a flat array of x,y short pairs and gives indexed access to them. It also offers a
 * cursor-style iterator that can treat each point as an offset from the previous one. The iterator
 * is driven by checking isCurrentPointValid, reading getX/getY, then calling advanceToNextPoint.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.util.Platform;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * List of points
 */

public class LISTofPOINT {
	private final short[] points;


	public LISTofPOINT(final short[] points) {
		this.points = points;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LISTofPOINT");
		for (int i = 0; i < points.length; i += 2) {
			builder.append(" (");
			builder.append(points[i]);
			builder.append(',');
			builder.append(points[i + 1]);
			builder.append(')');
			// i counts shorts, not points, so a line break follows the 1st, 6th and 11th points (i
			// = 0, 10, 20).
			if (i % 10 == 0) {
				builder.append(Platform.LINE_SEPARATOR);
				builder.append("            ");
			}
		}
		return builder.toString();
	}


	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LISTofPOINT that = (LISTofPOINT)o;

		return Arrays.equals(points, that.points);
	}


	@Override
	public int hashCode() {
		return Arrays.hashCode(points);
	}


	public int nPoints() {
		// Two shorts per point, so 10 shorts give 5 points, and an odd trailing short is dropped
		// by the shift.
		return (points.length >> 1);
	}


	public int getPointX(final int index) {
		return points[index << 1];
	}


	public int getPointY(final int index) {
		return points[(index << 1) + 1];
	}


	@NotNull
	public PointIterator getIterator(final boolean relative) {
		return new PointIterator(relative);
	}


	public class PointIterator {
		private int index;
		private final boolean relativePoints;
		private short prevX;
		private short prevY;


		public PointIterator(final boolean relative) {
			relativePoints = relative;
			rewind();
		}


		public void rewind() {
			index = 0;
			prevX = 0;
			prevY = 0;
		}


		public short getX() {
			// In relative mode prevX/prevY hold the sum of all earlier pairs, so (1,1),(2,3) yield
			// absolute (1,1),(3,4); the cast wraps any overflow to 16 bits.
			return (short)(points[index] + prevX);
		}


		public short getY() {
			return (short)(points[index + 1] + prevY);
		}


		public boolean isCurrentPointValid() {
			return ( (index + 1) < points.length );
		}


		public void advanceToNextPoint() {
			if (relativePoints) {
				prevX += points[index];
				prevY += points[index + 1];
			}
			index += 2;
		}
	}
}
