/*
 * Lets a single XRectangle be walked through the RectangleIterator interface, for calls that
 * accept either one rectangle or a list. Only index changes: the rectangle counts as current while
 * index is 0, so one advanceToNextRectangle ends the walk and rewind restarts it. The coordinate,
 * size and asPoints methods read the wrapped rectangle whatever the index.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.dix.structures.XRectangle;

import org.jetbrains.annotations.NotNull;

/**
 * For functions that can take either 1 rectangle or a list
 * of them, this class wraps the single rectangle into an iterator
 *  */
public class SingleRectangleIterator implements RectangleIterator {
  private final XRectangle rectangle;
  private int index;

  public SingleRectangleIterator(XRectangle rectangle) {
    this.rectangle = rectangle;
    this.rewind();
  }

  @Override
  public void rewind() {
    this.index = 0;
  }

  @Override
  public short getX() {
    return rectangle.getX();
  }

  @Override
  public short getY() {
    return rectangle.getY();
  }

  @Override
  public int getWidth() {
    return rectangle.getWidth();
  }

  @Override
  public int getHeight() {
    return rectangle.getHeight();
  }

  @Override
  public boolean isCurrentRectangleValid() {
    // For example, a new iterator returns true here; after one advance index is 1 and this returns
    // false until rewind resets it.
    return index == 0;
  }

  @NotNull
  @Override
  public LISTofPOINT asPoints() {
    LISTofPOINT points = rectangle.asPoints();
    return points;
  }

  @Override
  public void advanceToNextRectangle() {
    index++;
  }

  @Override
  public int knownSize() {
    return 1;
  }
}
