/*
 * Walks an array of XRectangle objects through the RectangleIterator cursor protocol, passing each
 * accessor on to the rectangle at the current index. Every accessor reads rectangles[index]
 * directly, so call them only while isCurrentRectangleValid() is true; rewind returns to the first
 * element.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.dix.structures.XRectangle;

import org.jetbrains.annotations.NotNull;

public class MultipleRectangleIterator implements RectangleIterator {

	private final XRectangle[] rectangles;

	// The following fields are updated by the various methods present within the class
	private int index;


	public MultipleRectangleIterator(final XRectangle[] rectangles) {
		this.rectangles = rectangles;
		rewind();
	}


	@Override
	public void rewind() {
		index = 0;
	}


	@Override
	public short getX() {
		return rectangles[index].getX();
	}


	@Override
	public short getY() {
		return rectangles[index].getY();
	}


	@Override
	public int getWidth() {
		return rectangles[index].getWidth();
	}


	@Override
	public int getHeight() {
		return rectangles[index].getHeight();
	}


	@Override
	public boolean isCurrentRectangleValid() {
		return (index < rectangles.length);
	}


	@Override
	@NotNull
	public LISTofPOINT asPoints() {
		return rectangles[index].asPoints();
	}


	@Override
	public void advanceToNextRectangle() {
		++index;
	}


	/**
	 * The array length, unaffected by how far the cursor has advanced.
	 */
	@Override
	public int knownSize() {
		return rectangles.length;
	}
}
