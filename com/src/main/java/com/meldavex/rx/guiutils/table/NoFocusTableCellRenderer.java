/*
 * Decorates another renderer and passes every argument through unchanged except hasFocus, which is
 * always forced to false, so the delegate paints the lead cell like any other.
 */
package com.meldavex.rx.guiutils.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps a renderer so that cells are always painted as not having the focus, so no focus border is drawn around the
 * lead cell.
 */
public class NoFocusTableCellRenderer implements TableCellRenderer
{
   private final TableCellRenderer delegate;

   /**
    * @param delegate the renderer that paints the cells
    */
   public NoFocusTableCellRenderer(TableCellRenderer delegate)
   {
      this.delegate = delegate;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      // Selection colours still follow isSelected; only the focus flag is dropped.
      return delegate.getTableCellRendererComponent(table, value, isSelected, false, row, column);
   }
}
