/*
 * Presents another table model transposed, so row i here is column i of the wrapped model, and
 * every index pair is swapped before delegating. Change events from the wrapped model are
 * translated by InnerTableModelListener.
 */
package com.meldavex.rx.bind.view.table;

import com.meldavex.rx.guiutils.table.ExtendedTableModel;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class RotatedTableModel extends AbstractTableModel implements ExtendedTableModel {
    private final TableModel tableModel;
    private final TableModelListener tableModelListener = new InnerTableModelListener();

    public RotatedTableModel(final TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(tableModelListener);
    }

    @Override public int getRowCount() { return tableModel.getColumnCount(); }
    @Override public int getColumnCount() { return tableModel.getRowCount(); }
    @Override public Object getValueAt(final int rowIndex, final int columnIndex) { return tableModel.getValueAt(columnIndex, rowIndex); }
    @Override
    public boolean isCellEnabled(final int rowIndex, final int columnIndex) {
        // A wrapped plain TableModel has no notion of disabled cells, so every cell then counts as
        // enabled.
        if (tableModel instanceof ExtendedTableModel) {
            return ((ExtendedTableModel)tableModel).isCellEnabled(columnIndex, rowIndex);
        }
        return true;
    }

    @Override public boolean isCellEditable(final int rowIndex, final int columnIndex) { return tableModel.isCellEditable(columnIndex, rowIndex); }

    @Override public void setValueAt(final Object value, final int rowIndex, final int columnIndex) { tableModel.setValueAt(value, columnIndex, rowIndex); }

    private class InnerTableModelListener implements TableModelListener {
        @Override
        public void tableChanged(final TableModelEvent e) {
            // Only an update confined to one wrapped row and one column maps to a single cell
            // here; inserts, deletes, header events and multi-row or all-column updates alter the
            // rotated columns, so the structure is rebuilt.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW || e.getColumn() == TableModelEvent.ALL_COLUMNS ||
                e.getFirstRow() != e.getLastRow() || e.getType() == TableModelEvent.DELETE ||
                e.getType() == TableModelEvent.INSERT
                ) {
                fireTableStructureChanged();
            } else {
                // Indices are swapped: an update at wrapped row 3, column 1 becomes rotated row 1,
                // column 3.
                fireTableCellUpdated(e.getColumn(), e.getFirstRow());
            }
        }
    }
}
