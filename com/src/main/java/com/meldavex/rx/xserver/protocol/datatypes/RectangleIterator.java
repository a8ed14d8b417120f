/*
 * Cursor over rectangles: test isCurrentRectangleValid, read the current rectangle, then
 * advanceToNextRectangle.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

public interface RectangleIterator {
	void rewind();

	short getX();

	short getY();

	int getWidth();

	int getHeight();

	boolean isCurrentRectangleValid();

	LISTofPOINT asPoints();

	void advanceToNextRectangle();

	int knownSize();
}
