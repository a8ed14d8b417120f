/*
 * Tracks a mutable position on a particular screen. The position can be read as absolute, or
 * relative to that screen's root window origin. Two spots are equal when their screen numbers and
 * coordinates match, whether or not the screen objects are the same. The screen must be non-null
 * for equals, hashCode and toString to work.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.screen.IScreen;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
public class HotSpot implements Serializable {
   private int x;
   private int y;
   private IScreen screen;

   public HotSpot(final IScreen pScreen, final int pX, final int pY) {
      screen = pScreen;
      x = pX;
      y = pY;
   }

   public HotSpot(@NotNull final IScreen pScreen) {
      // Without coordinates the spot starts at the root window's own origin, so both relative
      // coordinates begin at zero.
      this(pScreen, pScreen.getRootWindow().getX(), pScreen.getRootWindow().getY());
   }

   public int getX() {
      return x;
   }

   public int getRelativeX() {
      // Subtracts the root window's current x. For example, a root at x=100 and a spot at x=130
      // give 30, and moving the root later changes the result.
      return getX() - getScreen().getRootWindow().getX();
   }

   public int getY() {
      return y;
   }

   public int getRelativeY() {
      return getY() - getScreen().getRootWindow().getY();
   }

   public IScreen getScreen() {
      return screen;
   }

   public void setX(final int pX) {
      x = pX;
   }

   public void setY(final int pY) {
      y = pY;
   }

   public void setPoint(@NotNull final Point p) {
      x = p.x;
      y = p.y;
   }

   public void setScreen(final IScreen pScreen) {
      screen = pScreen;
   }

   /**
    * Takes the other spot's screen reference and coordinates. Later changes to either spot's x or
    * y do not affect the other.
    */
   public void copy(@NotNull final HotSpot spot) {
      screen = spot.screen;
      x = spot.x;
      y = spot.y;
   }

   private void writeObject(@NotNull final ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
   }


   private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
   }

   @Override
   public boolean equals(final Object obj) {
      // Uses instanceof, so subclass instances can compare equal. Screens are matched by getMyNum
      // rather than identity.
      if (obj instanceof HotSpot) {
         final HotSpot spot = (HotSpot) obj;
         return (screen.getMyNum() == spot.screen.getMyNum() && x == spot.x && y == spot.y);
      }
      return false;
   }

   @Override
   public int hashCode() {
      //noinspection UseHashCodeOfEquivalentCollection
      int result = screen.getMyNum();
      result = 31 * result + x;
      result = 31 * result + y;
      return result;
   }

   @Override
   public String toString() {
      final StringBuilder builder = new StringBuilder();
      builder.append("Screen ");
      builder.append(screen.getMyNum());
      builder.append(" (");
      builder.append(x);
      builder.append(',');
      builder.append(y);
      builder.append(')');
      return builder.toString();
   }
}
