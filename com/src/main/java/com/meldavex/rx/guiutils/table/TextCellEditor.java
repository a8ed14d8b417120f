package com.meldavex.rx.guiutils.table;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import org.jetbrains.annotations.Nullable;

/**
 * Provide a text field that pops up in place of the text in a table model for the cell that is being edited.
 */
public class TextCellEditor extends DefaultCellEditor
{
   /**
    * Edits with no input filtering.
    */
   public TextCellEditor() {
      this(null);
   }

   public TextCellEditor(@Nullable DocumentFilter filter) {
      // getComponent() below casts to JTextField, which holds only because this field is what is
      // passed here.
      super(new JTextField());
      // Just single click.
      setClickCountToStart(1);
      // A JTextField document is a PlainDocument, an AbstractDocument, so the cast holds for the
      // default document.
      if (filter != null)
         ((AbstractDocument)getComponent().getDocument()).setDocumentFilter(filter);
   }

   @Override
   public JTextField getComponent() {
      return (JTextField)super.getComponent();
   }

   @Override
   public JTextField getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      // Super returns the same field every time, so the border is simply set again on each edit.
      JTextField field = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
      // Outline the field being edited.
      field.setBorder(new LineBorder(Color.black));
      return field;
   }
}
