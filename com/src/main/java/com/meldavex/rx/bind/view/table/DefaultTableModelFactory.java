/*
 * Singleton factory that builds the plain, unrotated table model for a table component from its
 * rows and columns.
 */
package com.meldavex.rx.bind.view.table;

import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.guiutils.table.ExtendedTableModel;

public class DefaultTableModelFactory<Type> implements TableModelFactory<Type> {
    /**
     * One stateless instance serves every element type; getInstance casts it without a check
     * because the type parameter is erased.
     */
    private final static DefaultTableModelFactory instance = new DefaultTableModelFactory();

    public static <Type> DefaultTableModelFactory<Type> getInstance() {
        return (DefaultTableModelFactory<Type>)instance;
    }

    private DefaultTableModelFactory() {}

    @Override
    public ExtendedTableModel create(final TableComponent<Type> table) {
        return TableModelAdapter.create(table.getRows(), table.getColumns());
    }
}
