package com.meldavex.rx.guiutils.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Draw a vertical line at the left of a table cell. Use TRBLineBorder instead if you want lines on top, right and at
 * the bottom.
 */
public class LeftLineBorder extends AbstractBorder
{
   /**
    * Must not be null, since painting, equals and hashCode all use it.
    */
   @NotNull
   protected final Color lineColor;   // Color of the border.

   /**
    * Create a line border with the specified color.
    *
    * @param color The color for the border
    */
   public LeftLineBorder(@NotNull Color color)
   {
      lineColor = color;
   }

   /**
    * Paint the border for the specified component with the specified
    * position and size.
    * @param c   the component for which this border is being painted
    * @param g   the paint graphics
    * @param x   the x position of the painted border
    * @param y   the y position of the painted border
    * @param width   the width of the painted border
    * @param height  the height of the painted border
    */
   public void paintBorder(Component c, @NotNull Graphics g, int x, int y, int width, int height)
   {
      // Restore the caller's color afterwards so later painting with the same Graphics is
      // unaffected.
      Color oldColor = g.getColor();
      g.setColor(lineColor);

      // Only the left edge at x is drawn. The other sides get insets but no line.
      g.drawLine(x, y+height, x, y);
      g.setColor(oldColor);
   }

   /**
    * Returns this Border's insets.
    * @param c the component for which this border insets value applies
    * @return new insets of 1 on every side
    */
   public Insets getBorderInsets(Component c)
   {
      // Content is kept 1 pixel in from every edge, not just the painted left one.
      return new Insets(1, 1, 1, 1);
   }

   /**
    * Reinitialize the insets parameter with this Border's current Insets.
    * @param c the component for which this border insets value applies
    * @param insets the object to be reinitialized
    * @return the <code>insets</code> object
    */
   public Insets getBorderInsets(Component c, Insets insets)
   {
      // Fills the caller's object instead of allocating, and must match the one-argument version.
      insets.left = insets.right = insets.top = insets.bottom = 1;
      return insets;
   }

   /**
    * Returns true.
    */
   public boolean isBorderOpaque()
   {
      return true;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // Comparing exact classes keeps equals symmetric: a subclass never equals a LeftLineBorder,
      // even with the same color.
      if (o == null || getClass() != o.getClass()) return false;

      LeftLineBorder that = (LeftLineBorder) o;

      return lineColor.equals(that.lineColor);

   }

   @Override
   public int hashCode() {
      // Same color gives the same hash, consistent with equals.
      return lineColor.hashCode();
   }
}
