/*
 * Column model that gives its single column a renderer drawing String values as labels with a left
 * line in the table's grid color and two pixels of padding on each side. Other values use the
 * default renderer. The first flag is cleared on the first add and removing columns never resets
 * it, so the model holds at most one column.
 */
package com.meldavex.rx.guiutils.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

public class RowHeaderTableColumnModel extends DefaultTableColumnModel
{
   private boolean first = true;

   // Only the first column offered is kept; later ones are ignored.
   @Override
   public void addColumn(@NotNull TableColumn tc)
   {
      if (first) {
         first = false;
         super.addColumn(tc);
         TableCellRenderer tcr = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
               if (value instanceof String) {
                  // A new label is built on each call, and isSelected and hasFocus go unused for
                  // Strings.
                  JLabel label = new JLabel((String) value);
                  LeftLineBorder ll = new LeftLineBorder(table.getGridColor());
                  label.setBorder(BorderFactory.createCompoundBorder(ll, BorderFactory.createEmptyBorder(0, 2, 0, 2)));
                  return label;
               }
               return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
         };
         tc.setCellRenderer(tcr);
      }
   }
}
