package com.meldavex.rx.guiutils.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Draw only the Top, Right and bottom border lines. Use a LineBorder instead if you want lines on the left, top, right and at
 * the bottom.
 */
public class TRBLineBorder extends AbstractBorder
{
   // Hard coded border line thickness is annoying.  Maybe give this as construction parameter.
   protected static final int THICKNESS = 1;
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
   public TRBLineBorder(@NotNull Color color)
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

      // Top, right then bottom lines.
      for (int i = 0; i < THICKNESS; i++) {
         // For width 10 the top runs from x to x+8, and the right line covers x+9, so no corner
         // pixel is drawn twice.
         g.drawLine(x,y,x+width-2,y);
         // The right line stops at y+height-2; the bottom line starts at the corner pixel below
         // it.
         g.drawLine(x+width-1,y,x+width-1,y+height-2);
         // Drawn right to left along the last row, y+height-1, ending at x. No line is drawn on
         // the left edge.
         g.drawLine(x+width-1,y+height-1,x, y+height-1);
      }
      g.setColor(oldColor);
   }

   /**
    * Returns this Border's insets.
    * @param c the component for which this border insets value applies
    * @return new insets of 1 on every side
    */
   public Insets getBorderInsets(Component c)
   {
      // A 1-pixel inset on the left too, although nothing is drawn there.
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
      insets.left = insets.top = insets.right = insets.bottom = 1;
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
      // Comparing exact classes keeps equals symmetric across subclasses.
      if (o == null || getClass() != o.getClass()) return false;

      TRBLineBorder that = (TRBLineBorder) o;

      return lineColor.equals(that.lineColor);

   }

   @Override
   public int hashCode() {
      // Same color gives the same hash, consistent with equals.
      return lineColor.hashCode();
   }
}
