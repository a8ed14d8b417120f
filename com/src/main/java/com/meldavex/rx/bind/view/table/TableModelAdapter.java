/*
 * Concrete adapter that can only be built through create, which also registers listeners for the
 * rows already in the list.
 */
package com.meldavex.rx.bind.view.table;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.bind.presentation.table.Row;

import java.util.List;

public final class TableModelAdapter<ElementType> extends AbstractTableModelAdapter<ElementType> {
    public static <ElementType> TableModelAdapter<ElementType> create(
        final ObservableList<Row<ElementType>> rows,
        final List<Column> columns)
    {
        final TableModelAdapter<ElementType> model = new TableModelAdapter<>(rows, columns);
        
        // Simulate these as if they were added at each index by a ListListener created.
        for (int i = 0; i < rows.size(); i++) {
            // The constructor only listens for later changes, so without this replay rowListeners
            // would stay empty and would not line up with the existing rows.
            model.added(i, rows.get(i));
        }
        
        return model;
    }
    
    private TableModelAdapter(
        final ObservableList<Row<ElementType>> rows,
        final List<Column> columns)
    {
        super(rows, columns);
    }
}
