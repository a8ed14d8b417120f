/*
 * Computes a preferred width for each resizable column as the widest of its header renderer and
 * every row's prepared cell renderer, plus padding. It then hands that width to the column.
 * adjustColumns walks view indexes directly, while adjustColumn takes a model index and converts
 * it first.
 */
package com.meldavex.rx.guiutils.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets the width of table columns to fit their header and the widest of their cells.
 */
public class TableColumnAdjuster
{
   /** Room left on each side of the widest content. */
   private static final int SPACING = 6;

   private final JTable table;

   /**
    * @param table the table whose columns are adjusted
    */
   public TableColumnAdjuster(JTable table)
   {
      this.table = table;
   }

   /**
    * Fits every column of the table.
    */
   public void adjustColumns()
   {
      for (int i = 0; i < table.getColumnCount(); i++)
         adjustViewColumn(i);
   }

   /**
    * Fits one column.
    * @param modelColumn the model index of the column
    */
   public void adjustColumn(int modelColumn)
   {
      int viewColumn = table.convertColumnIndexToView(modelColumn);
      // A model column not shown in the view converts to -1 and is skipped.
      if (viewColumn >= 0)
         adjustViewColumn(viewColumn);
   }

   private void adjustViewColumn(int viewColumn)
   {
      TableColumn tableColumn = table.getColumnModel().getColumn(viewColumn);
      // Columns the user may not resize keep their current width.
      if (!tableColumn.getResizable())
         return;

      int width = getHeaderWidth(tableColumn, viewColumn);
      // Every row is rendered, so the cost grows with the row count.
      for (int row = 0; row < table.getRowCount(); row++) {
         Component c = table.prepareRenderer(table.getCellRenderer(row, viewColumn), row, viewColumn);
         // A cell preferring 100 pixels with 1 pixel of intercell spacing gives 101; the header
         // width is taken without spacing.
         width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
      }
      // SPACING is added on each side, so a widest content of 101 becomes 113.
      width += 2 * SPACING;

      // The table lays its columns out again from their preferred widths.
      tableColumn.setPreferredWidth(width);
   }

   private int getHeaderWidth(TableColumn tableColumn, int viewColumn)
   {
      JTableHeader header = table.getTableHeader();
      if (header == null)
         return 0;

      TableCellRenderer renderer = tableColumn.getHeaderRenderer();
      if (renderer == null)
         renderer = header.getDefaultRenderer();
      Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, viewColumn);
      return c.getPreferredSize().width;
   }
}
