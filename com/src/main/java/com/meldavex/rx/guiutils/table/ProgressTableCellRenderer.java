/*
 * Renders a numeric cell as one reused progress bar that paints its own percentage string. The
 * value is truncated to int, and the bar's default model clamps anything outside min..max.
 */
package com.meldavex.rx.guiutils.table;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Number cell value as a progress bar between a minimum and a maximum; null shows the minimum.
 */
public class ProgressTableCellRenderer extends JProgressBar implements TableCellRenderer
{
   /**
    * @param min the value of an empty bar
    * @param max the value of a full bar
    */
   public ProgressTableCellRenderer(int min, int max)
   {
      super(min, max);
      setStringPainted(true);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      // A Double 42.9 shows as 42 because intValue truncates; a value that is not a Number shows
      // the minimum.
      setValue(value instanceof Number ? ((Number)value).intValue() : getMinimum());
      // Only the background follows selection; the foreground is left as the look and feel sets
      // it.
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      return this;
   }
}
