package com.meldavex.rx.guiutils.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

/**
 * Provide a scroll pane layout manager whose preferred height only covers the column header, the row header,
 * the insets and, when needed, the horizontal scroll bar, while its preferred width follows the viewport.
 */
public class VClampingScrollPaneLayout extends ScrollPaneLayout
{
   /**
    * Compute what want to see of a scroll pane container.
    * @return an optimal horizontal sizing
    */
   @Override
   @NotNull
   public Dimension preferredLayoutSize(Container parent) {
      // Only works inside a JScrollPane; any other parent throws ClassCastException.
      JScrollPane scrollPane = (JScrollPane)parent;
      int colHeadHeight = 0;

      // A missing or hidden column header adds no height.
      if ((colHead != null) && colHead.isVisible()) {
         colHeadHeight = colHead.getPreferredSize().height;
      }

      int rowHeadHeight = 0;
      int rowHeadWidth = 0;
      // The row header adds both its width and its height.
      if ((rowHead != null) && rowHead.isVisible()) {
         rowHeadHeight = rowHead.getPreferredSize().height;
         rowHeadWidth = rowHead.getPreferredSize().width;
      }

      Border viewportBorder = scrollPane.getViewportBorder();
      Insets vpbInsets = null;
      if (viewportBorder != null) {
         // Viewport border insets are added to the width only, never to the height.
         vpbInsets = viewportBorder.getBorderInsets(parent);
      }

      Insets insets = parent.getInsets();
      // The view's own height is left out, so the pane asks only for headers, insets and any
      // scroll bar.
      int width = getViewport().getPreferredSize().width;
      width += rowHeadWidth + insets.left + insets.right;
      width += vpbInsets != null ? vpbInsets.left + vpbInsets.right : 0;

      int hsbHeight = calcHorizontalScrollBarHeight(scrollPane, insets, rowHeadWidth, colHeadHeight);

      // The height leaves out the viewport's view; the scroll bar beneath the rows only shows for excess column width.
      Rectangle availR = scrollPane.getBounds();
      // With a 20-pixel column header, no row header, 2-pixel insets on each side and a 17-pixel
      // bar: 20 + 0 + 4 + 17 = 41.
      int height = colHeadHeight + rowHeadHeight + insets.top + insets.bottom + hsbHeight;
      if (availR.height > height || availR.width > width) {
         availR.height = height;
         availR.width = width;
      }

      return new Dimension(width, height);
   }

   /**
    * Returns the horizontal scroll bar's height if the view is wider than the room left, otherwise
    * 0.
    */
   private int calcHorizontalScrollBarHeight(JScrollPane scrollPane, Insets insets, int rowHeadWidth, int colHeadHeight) {
      // A horizontal scroll bar is needed when the view is wider than the space left inside the scroll pane.
      Rectangle availR = scrollPane.getBounds();
      // getBounds returns a new Rectangle, so shrinking it here leaves the pane's bounds
      // untouched.
      availR.width -= insets.left + insets.right + rowHeadWidth;
      availR.height -= insets.top + insets.bottom + colHeadHeight;
      Component view = viewport != null ? viewport.getView() : null;
      Dimension viewPrefSize = view != null ? view.getPreferredSize() : new Dimension(0,0);
      // Converts to view coordinates so the width compares directly with the view's preferred
      // width.
      Dimension extentSize = viewport != null ? viewport.toViewCoordinates(availR.getSize()) : new Dimension(0,0);

      // Negative room means the pane is smaller than its insets and headers, so no scroll bar is
      // counted.
      boolean isEmpty = (availR.width < 0 || availR.height < 0);
      boolean hsbNeeded = !isEmpty && viewPrefSize.width > extentSize.width;
      if (hsb != null && hsbNeeded) {
         // Capped by the remaining height: with 10 pixels left and a 17-pixel bar, 10 is returned.
         return Math.max(0, Math.min(availR.height, hsb.getPreferredSize().height));
      } else {
         return 0;
      }
   }
}
