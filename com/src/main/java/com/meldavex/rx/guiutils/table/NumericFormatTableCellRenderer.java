/*
 * Renders numeric cells as right-aligned text: a non-null value first goes through scale, which
 * returns it unchanged unless a subclass overrides it, then is formatted with the optional
 * NumberFormat or, when there is none, with toString. The resulting string is handed to the parent
 * text renderer to build the label.
 */
package com.meldavex.rx.guiutils.table;

import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.Nullable;

public class NumericFormatTableCellRenderer<NumberType extends Number> extends TextTableCellRenderer
{
   @Nullable
   private final NumberFormat format;

   public NumericFormatTableCellRenderer() {
      this(null);
   }

   public NumericFormatTableCellRenderer(@Nullable NumberFormat format) {
      this.format = format;
   }

   public Number scale(NumberType obj) {
      return obj;
   }

   @Override
   public JLabel getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      // A null value skips scaling and formatting and reaches the parent as null.
      if (value != null) {
         value = scale((NumberType) value);
         if (format != null)
            value = format.format(value);
         else
            value = value.toString();
      }
      JLabel label = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      return label;
   }
}
