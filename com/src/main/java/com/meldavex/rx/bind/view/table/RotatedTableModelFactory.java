/*
 * Singleton factory that builds the usual row-and-column model for a table component and wraps it
 * in a RotatedTableModel, so the table shows rows as columns.
 */
package com.meldavex.rx.bind.view.table;

import com.meldavex.rx.bind.presentation.component.TableComponent;

import javax.swing.table.TableModel;

public class RotatedTableModelFactory<Type> implements TableModelFactory<Type> {
    /**
     * Shared by all element types through the unchecked cast in getInstance.
     */
    private final static RotatedTableModelFactory instance = new RotatedTableModelFactory();

    public static <Type> RotatedTableModelFactory<Type> getInstance() {
        return (RotatedTableModelFactory<Type>)instance;
    }

    private RotatedTableModelFactory() {
        // Make private
    }

    @Override
    public RotatedTableModel create(final TableComponent<Type> table) {
        final TableModel model = TableModelAdapter.create(table.getRows(), table.getColumns());
        return new RotatedTableModel(model);
    }
}
