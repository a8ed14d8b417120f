/*
 * Strategy for turning a table component into the table model a view displays.
 */
package com.meldavex.rx.bind.view.table;

import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.guiutils.table.ExtendedTableModel;

public interface TableModelFactory<Type> {
    ExtendedTableModel create(final TableComponent<Type> table);
}
