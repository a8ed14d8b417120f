package com.meldavex.rx.guiutils.table;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * This TextTableCellRenderer extension handles Boolean values by displaying text.
 */
public class BooleanTextTableCellRenderer extends TextTableCellRenderer
{
   // What (mutually exclusive) binary yes/no or true/false outcomes do I display?
   private final String yes, no;

   /**
    * Create a boolean cell renderer that when set to true, displays the trueString and when set to false, displays the
    * falseString.
    * @param trueString what to display for a true cell value
    * @param falseString what to display for a false cell value
    */
   public BooleanTextTableCellRenderer(String trueString, String falseString)
   {
      yes = trueString;
      no = falseString;
   }

   @Override
   public JLabel getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      // Cells must hold a Boolean. Other types fail the cast, and null fails when unboxed on the
      // next line.
      Boolean boolVal = (Boolean) value;
      // Only the chosen string reaches the text renderer, never the Boolean itself.
      return super.getTableCellRendererComponent(table, boolVal ? yes : no, isSelected, hasFocus, row, column);
   }
}
