/*
 * Renders each cell with this one reused check box. Every call recolours it for selection, ticks
 * it from the value and picks a border. The border is the look and feel's focus border when the
 * cell has focus, else a one-pixel empty border.
 */
package com.meldavex.rx.guiutils.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell value as a centred check box; null shows as unchecked.
 */
public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer
{
   /**
    * Also used when the cell has focus but the look and feel supplies no focus border.
    */
   private static final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

   public BooleanTableCellRenderer()
   {
      setHorizontalAlignment(SwingConstants.CENTER);
      // A JCheckBox does not paint its border by default, so without this the focus border set per
      // cell would never show.
      setBorderPainted(true);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      if (isSelected) {
         setForeground(table.getSelectionForeground());
         setBackground(table.getSelectionBackground());
      } else {
         setForeground(table.getForeground());
         setBackground(table.getBackground());
      }
      // Only Boolean.TRUE ticks the box; Boolean.FALSE, a String "true" or any other object leave
      // it unticked.
      setSelected(Boolean.TRUE.equals(value));
      setEnabled(table.isEnabled());

      Border focusBorder = hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null;
      setBorder(focusBorder != null ? focusBorder : noFocusBorder);
      return this;
   }
}
