package com.meldavex.rx.guiutils.table;

import javax.swing.table.TableModel;

/**
 * This interface extends TableModel by providing the isCellEnabled method that indicates whether a cell of this table
 * is enabled. Do use this method for any table rendering task rather than JTable.this.isEnabled to determine a
 * entire table's enablement as this will be determined by other factors like the parent component. This only provides
 * a per-cell enablement feature.
 * 
 * Try to keep this as flat and fast as possible.
 */
public interface ExtendedTableModel extends TableModel
{
   /**
    * @return true if this cell is enabled
    */
   boolean isCellEnabled(int rowIndex, int columnIndex);
}
