/*
 * Adapts an observable list of rows and a list of columns to a Swing table model, reading and
 * writing each cell through the row's component for that column. List events reach
 * RowListListener, which forwards them to the protected added, replaced, moved and removed
 * methods; these keep rowListeners parallel to the rows and then fire the matching table event.
 * Each RowListeners entry holds one property listener per column plus the row index it reports, so
 * a change in one cell component becomes a cell-updated event through changed.
 */
package com.meldavex.rx.bind.view.table;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.guiutils.table.ExtendedTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTableModelAdapter<ElementType> extends AbstractTableModel
    implements ExtendedTableModel
{
    @NotNull private final ObservableList<Row<ElementType>> rows;
    @NotNull private final List<Column> columns;
    
    @OmitFromEqualsAndHashCode
    private final ListListener<Row<ElementType>> rowListListener = new RowListListener();
    
    /**
     * Parallel to rows: entry i listens to the cell components of row i and carries i as its
     * index; entries dropped from the list get index -1 so their listeners stop reporting.
     */
    @OmitFromEqualsAndHashCode
    private final List<AbstractTableModelAdapter<ElementType>.RowListeners> rowListeners =
        new ArrayList<>();
    
    protected AbstractTableModelAdapter(
        @NotNull ObservableList<Row<ElementType>> rows,
        @NotNull List<Column> columns)
    {
        this.columns = columns;
        this.rows = rows;
        
        WeakListListener.add(rows, rowListListener);
    }
    
    @Override public int getRowCount() { return rows.size(); }
    @Override public int getColumnCount() { return columns.size(); }
    @Override public Class<?> getColumnClass(int columnIndex) { return columns.get(columnIndex).getColumnClass(); }
    @Override public boolean isCellEnabled(int rowIndex, int columnIndex) { return rows.get(rowIndex).getComponent(columnIndex).isEnabled(); }
    @Override public boolean isCellEditable(int rowIndex, int columnIndex) { return rows.get(rowIndex).getComponent(columnIndex).isEditable(); }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex).getComponent(columnIndex).getValue();
    }

    @Override
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        // The raw cast lets any Object reach setValue once the check below passes; a value whose
        // runtime class is neither the column class nor a subclass of it, such as a String for a
        // Number column, is rejected before the component is touched.
        TableCellComponent<Object> component = (TableCellComponent)rows.get(rowIndex).getComponent(columnIndex);
        if (!columns.get(columnIndex).getColumnClass().isAssignableFrom(newValue.getClass())) {
            throw new IllegalArgumentException();
        }
        component.setValue(newValue);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final AbstractTableModelAdapter that = (AbstractTableModelAdapter) o;

        // Equality depends only on class, columns and rows; the listener bookkeeping does not
        // count, and hashCode combines the same two fields.
        return columns.equals(that.columns)
            && rows.equals(that.rows);
    }

    @Override
    public int hashCode() {
        int result = rows.hashCode();
        result = 31 * result + columns.hashCode();
        return result;
    }

    protected void added(final int index, final Row<ElementType> elementAdded) {
        // Inserting shifts every later entry up by one, so their indices are rewritten: inserting
        // at 1 among three entries moves the old entries 1 and 2 to positions 2 and 3, which then
        // report 2 and 3.
        rowListeners.add(index, new RowListeners(index, elementAdded));
        // Update the rowIndex in the row listeners shifted by the insertion
        for (int i = index + 1; i < rowListeners.size(); ++i) {
            rowListeners.get(i).setRowIndex(i);
        }
        fireTableRowsInserted(index, index);
    }
    
    protected void replaced(final int index,
        final Row<ElementType> elementAdded,
        final Row<ElementType> elementRemoved)
    {
        // The new row gets fresh cell listeners; the old entry is marked -1 because its components
        // may still fire events that would otherwise be reported against this row.
        final RowListeners oldRowListeners = rowListeners.set(index, new RowListeners(index, elementAdded));
        oldRowListeners.setRowIndex(-1); // Flag this one as already removed
        fireTableRowsUpdated(index, index);
    }
    
    protected void replaced(List<Row<ElementType>> elementsAdded, final List<Row<ElementType>> elementsRemoved) {
        // A whole-list replacement marks every entry as removed, then rebuilds one per added row
        // with indices 0 to n-1 before the table is told all data changed.
        for (RowListeners listeners : rowListeners) {
            listeners.setRowIndex(-1);
        }
        rowListeners.clear();
        for (int i = 0; i < elementsAdded.size(); i++) {
            rowListeners.add(new RowListeners(i, elementsAdded.get(i)));
        }
        fireTableDataChanged();
    }
    
    protected void moved(int oldIndex, int newIndex) {
        // Every entry between the two positions shifts by one, so the whole span is renumbered and
        // reported as updated: for moved(0, 2) the entries at 0, 1 and 2 get indices 0, 1 and 2
        // and rows 0 to 2 are repainted.
        rowListeners.add(newIndex, rowListeners.remove(oldIndex));
        if (oldIndex < newIndex) {
            for (int i = oldIndex; i <= newIndex; ++i) {
                rowListeners.get(i).setRowIndex(i);
            }
            fireTableRowsUpdated(oldIndex, newIndex);
        } else {
            for (int i = newIndex; i <= oldIndex; ++i) {
                rowListeners.get(i).setRowIndex(i);
            }
            fireTableRowsUpdated(newIndex, oldIndex);
        }
    }
    
    protected void removed(final int index, final Row<ElementType> elementRemoved) {
        final RowListeners oldRowListeners = rowListeners.remove(index);
        oldRowListeners.setRowIndex(-1); // Flag this one as already removed
        for (int i = index; i < rowListeners.size(); ++i) {
            rowListeners.get(i).setRowIndex(i);
        }
        fireTableRowsDeleted(index, index);
    }
    
    /**
     * Called for each property change of a cell component still attached to a row; this version
     * ignores the property name and values and only marks that one cell updated.
     */
    protected void changed(
        final int index,
        final int column,
        final String property,
        final Object oldValue,
        final Object newValue)
    {
        fireTableCellUpdated(index, column);
    }
    
    private class RowListListener implements ListListener<Row<ElementType>> {
        @Override public void added(final int index, final Row<ElementType> elementAdded) {
            AbstractTableModelAdapter.this.added(index, elementAdded);
        }

        @Override public void replaced(final int index, final Row<ElementType> elementAdded, final Row<ElementType> elementRemoved) {
            AbstractTableModelAdapter.this.replaced(index, elementAdded, elementRemoved);
        }

        @Override public void replaced(final List<Row<ElementType>> elementsAdded, final List<Row<ElementType>> elementsRemoved) {
            AbstractTableModelAdapter.this.replaced(elementsAdded, elementsRemoved);
        }
        @Override public void moved(int oldIndex, int newIndex) { AbstractTableModelAdapter.this.moved(oldIndex, newIndex); }

        @Override public void removed(final int index, final Row<ElementType> elementRemoved) {
            AbstractTableModelAdapter.this.removed(index, elementRemoved);
        }
    }
    
    /**
     * The rowIndex field is shared by all CellListeners of the entry, so renumbering the entry
     * once changes what every cell listener of that row reports.
     */
    private class RowListeners {
        private int rowIndex;
        private final PropertyChangeListener[] listeners;

        private RowListeners(final int rowIndex, final Row<ElementType> row) {
            this.rowIndex = rowIndex;
            // One listener per column, each attached to the row component at that column index, so
            // the row must supply a component for every column index.
            this.listeners = new PropertyChangeListener[columns.size()];
            for (int i = 0; i < columns.size(); i++) {
                final Value<?> value = row.getComponent(i);
                listeners[i] = new CellListener(i);
                WeakPropertyChangeListener.add(value, null, listeners[i]);
            }
        }

        public void setRowIndex(final int rowIndex) { this.rowIndex = rowIndex; }

        private class CellListener implements PropertyChangeListener {
            private final int columnIndex;

            private CellListener(final int columnIndex) {
                this.columnIndex = columnIndex;
            }

            @Override public void propertyChange(final PropertyChangeEvent evt) {
                // If this listener is no longer attached to a row we are listening for, ignore the event
                if (rowIndex == -1) return;

                // The index is read when the event arrives, so a row that has been shifted or
                // moved since is reported at its current position.
                AbstractTableModelAdapter.this.changed(
                    rowIndex, columnIndex, evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            }
        }
    }
}
