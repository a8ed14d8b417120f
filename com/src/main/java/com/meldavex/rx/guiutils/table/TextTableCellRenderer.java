/*
 * Narrows the default renderer's return type to JLabel so subclasses can adjust the label without
 * casting; the rendering itself is left entirely to DefaultTableCellRenderer.
 */
package com.meldavex.rx.guiutils.table;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer that shows the cell value as the text of a label. Subclasses change the value or the label
 * and get the label back typed as such.
 */
public class TextTableCellRenderer extends DefaultTableCellRenderer
{
   @Override
   public JLabel getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      // DefaultTableCellRenderer is the label it configures.
      return (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }
}
