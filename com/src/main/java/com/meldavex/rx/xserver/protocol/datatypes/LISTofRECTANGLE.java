package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.structures.XRectangle;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class LISTofRECTANGLE {
	@NotNull
	private short[] rectangles;		// heterogeneous types (4 * shorts)
	private int nRectangles;

	/*
	* With some requests, the number of rectangle elements in the list is equal to the request's length *less* its fixed elements.
	*
	* With these requests, we can create a list from the entire buffer (few if any elements are needed to be stripped away.)
	*/
	public LISTofRECTANGLE(@NotNull final short[] buffer) {
		rectangles = buffer;
		// One to three trailing shorts are ignored: a 10-short buffer yields 2 rectangles.
		nRectangles = (buffer.length >> 2);
	}

	/*
	* With some requests, it is known before the actual list is fully received what length the list will be.
	* Typically, it will be "request.length" minus some number of actual data. In cases such as this, we
	* leave it to the request to strip away the first few elements before passing this "actual" list into
	* the constructor.
	*
	* However! We do not have all the elements here that are needed to determine the actual list length. A first
	* approximation is adequate (typically the maximum number of rectangles that COULD be present.) It will be
	* up to the request and/or us here to set the true number of rectangles once we've determined that number.
	*/
	public LISTofRECTANGLE(final int capacity) {
		// Capacity is counted in rectangles, so 5 reserves 20 shorts. The list starts empty and is
		// filled through getAppender().
		rectangles = new short[(capacity << 2)];
		nRectangles = 0;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LISTofRECT");
		for (int index = 0; index < nRectangles; ++index) {
			// A single rectangle stays on one line; otherwise a break comes before the 1st, 6th,
			// 11th... rectangle.
			if ((nRectangles != 1) && ((index % 5) == 0)) {
				builder.append(Platform.LINE_SEPARATOR);
				builder.append("            ");
			}
			builder.append(" (");
			builder.append(getPointX(index));
			builder.append(',');
			builder.append(getPointY(index));
			builder.append(") for [");
			builder.append(getWidth(index));
			builder.append(',');
			builder.append(getHeight(index));
			builder.append("] ");
		}
		return builder.toString();
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LISTofRECTANGLE that = (LISTofRECTANGLE)o;

		if (nRectangles != that.nRectangles) {
			return false;
		}
		// Arrays.equals compares the whole backing array, spare capacity included, not just the
		// first nRectangles groups.
		return Arrays.equals(rectangles, that.rectangles);
	}


	@Override
	public int hashCode() {
		int result = Arrays.hashCode(rectangles);
		result = 31 * result + nRectangles;
		return result;
	}


	public short[] getRectangles() {
		// Spare capacity is trimmed by copying. When the array is exactly full, the backing array
		// itself is returned, so writes to it change this list.
		int actualShorts = (4 * nRectangles);
		if (actualShorts < rectangles.length) {
			short[] result = new short[actualShorts];
			System.arraycopy(rectangles, 0, result, 0, actualShorts);
			return result;
		} else {
			return rectangles;
		}
	}


	public int getPointX(final int index) {
		return rectangles[index << 2];
	}


	public int getPointY(final int index) {
		return rectangles[(index << 2) + 1];
	}


	public int getWidth(final int index) {
		return RawUtil.toInt(rectangles[(index << 2) + 2]);
	}


	public int getHeight(final int index) {
		return RawUtil.toInt(rectangles[(index << 2) + 3]);
	}


	/**
	 * Converts the rectangles of this LISTofRECTANGLE into XRectangle objects.
	 */
	@NotNull
	public XRectangle[] asXRectangles() {
		// Sized by nRectangles, and the iterator stops at nRectangles, so spare capacity never
		// produces entries.
		XRectangle[] result = new XRectangle[nRectangles];
		int index = 0;
		for (RectangleIterator iterator = getIterator(); iterator.isCurrentRectangleValid(); iterator.advanceToNextRectangle()) {
			result[index++] = new XRectangle(iterator.getX(), iterator.getY(), iterator.getWidth(), iterator.getHeight());
		}
		return result;
	}


	@NotNull
	public RectangleIterator getIterator() {
		return new RectangleIteratorImpl();
	}


	@NotNull
	public RectangleAppender getAppender() {
		return new RectangleAppender();
	}


	public class RectangleIteratorImpl implements RectangleIterator {
		private int index;


		public RectangleIteratorImpl() {
			rewind();
		}


		@Override
		public void rewind() {
			index = 0;
		}


		@Override
		public short getX() {
			return rectangles[index];
		}


		@Override
		public short getY() {
			return rectangles[index + 1];
		}


		@Override
		public int getWidth() {
			return RawUtil.toInt(rectangles[index + 2]);
		}


		@Override
		public int getHeight() {
			return RawUtil.toInt(rectangles[index + 3]);
		}


		@Override
		public boolean isCurrentRectangleValid() {
			// index counts shorts, so index >> 2 is the rectangle number; index 8 is the third
			// rectangle.
			return ((index >> 2) < nRectangles);
		}


		@Override
		@NotNull
		public LISTofPOINT asPoints() {
			short[] points;
			short x = getX();
			short y = getY();
			// The raw shorts are compared, so this holds only when both width and height are
			// stored as 0.
			if ((rectangles[index + 2] == 0) && (rectangles[index + 3] == 0)) {
				// An empty rectangle collapses to a single point
				points = new short[] {x, y, x, y};
			} else {
				// Closed outline: top-left, top-right, bottom-right, bottom-left, back to top-left
				short x2 = RawRECTANGLE.asShort(getX() + getWidth());
				short y2 = RawRECTANGLE.asShort(getY() + getHeight());
				points = new short[] {x, y, x2, y, x2, y2, x, y2, x, y};
			}
			return new LISTofPOINT(points);
		}


		@Override
		public void advanceToNextRectangle() {
			index += 4;
		}


		@Override
		public int knownSize() {
			return nRectangles;
		}
	}


	public class RectangleAppender {
		/**
		 * Each new appender writes from the start of the array. nRectangles rises only through
		 * addRectangle.
		 */
		private int index = 0;


		public void addRectangle(final int x, final int y, final int width, final int height) {
			// Doubling keeps appends cheap on average: a 20-short array grows to 40.
			if (index >= rectangles.length) {
				// Grow the buffer; an empty buffer gets room for one rectangle
				short[] temp = new short[Math.max(4, (rectangles.length << 1))];
				System.arraycopy(rectangles, 0, temp, 0, rectangles.length);
				rectangles = temp;
			}
			// Each value is narrowed to 16 bits before storing. nRectangles is raised only after
			// all four shorts are written.
			rectangles[index++] = RawRECTANGLE.asShort(x);
			rectangles[index++] = RawRECTANGLE.asShort(y);
			rectangles[index++] = (short)XRectangle.asCARD16(width);
			rectangles[index++] = (short)XRectangle.asCARD16(height);
			nRectangles += 1;
		}
	}
}
