/*
 * Parses a cell's Number value back from the edited text on commit. Editing start records the
 * value's class, and stopCellEditing builds a new instance of that class from the text by
 * reflection. getCellEditorValue then returns that parsed number, never the raw text.
 */
package com.meldavex.rx.guiutils.table;

import java.awt.Color;
import java.lang.reflect.Constructor;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.Nullable;

/**
 * Edits a Number cell in a right-aligned text field. The text is turned back into a number of the same class as the
 * value being edited (Integer when the cell was empty); text that is not such a number keeps the editor open and
 * outlines it in red.
 */
public class NumericCellEditor extends TextCellEditor
{
   private Class<? extends Number> valueClass = Integer.class;
   @Nullable
   private Number value;

   public NumericCellEditor()
   {
      getComponent().setHorizontalAlignment(SwingConstants.RIGHT);
   }

   @Override
   public JTextField getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      // Recorded on every edit because one editor can serve cells holding different number
      // classes; null or a non-number value falls back to Integer.
      valueClass = value instanceof Number ? ((Number)value).getClass() : Integer.class;
      // Cleared so that until a commit succeeds getCellEditorValue returns null, never a number
      // parsed in an earlier edit.
      this.value = null;
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
   }

   @Override
   public boolean stopCellEditing()
   {
      // Trimmed so surrounding spaces do not make the constructor reject valid text; empty text
      // still throws and counts as invalid.
      String text = getComponent().getText().trim();
      try {
         // Every Number class of java.lang has a constructor taking the decimal text.
         Constructor<? extends Number> constructor = valueClass.getConstructor(String.class);
         // With an Integer cell, text "42" gives Integer 42, while "4.5" throws. Any exception,
         // including a class without a String constructor, lands in the catch.
         value = constructor.newInstance(text);
      } catch (Exception e) {
         getComponent().setBorder(new LineBorder(Color.red));
         return false;
      }
      return super.stopCellEditing();
   }

   @Override
   public Object getCellEditorValue()
   {
      return value;
   }
}
