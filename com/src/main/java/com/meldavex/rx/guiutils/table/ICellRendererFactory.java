package com.meldavex.rx.guiutils.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Define what a tailored table cell renderer factory obtains from its client.
 */
public interface ICellRendererFactory
{
   /**
    * Return a cell renderer.
    * @param row row
    * @param column column
    * @return renderer
    */
   TableCellRenderer getCellRenderer(int row, int column);

   /**
    * Return a cell editor.
    * @param row row
    * @param column column
    * @return editor
    */
   TableCellEditor getCellEditor(int row, int column);
}
