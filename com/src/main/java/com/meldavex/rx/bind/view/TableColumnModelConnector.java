/*
 * Binds a series of width values to a column model's columns by position, and unbinds them all
 * together.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumnModel;

class TableColumnModelConnector implements Connector {

    @SafeVarargs
    static TableColumnModelConnector bind(TableColumnModel model, MutableValue<Integer>... values) {
        return new TableColumnModelConnector(model, values);
    }

    private final List<Connector> connectors = new ArrayList<>();

    @SafeVarargs
    private TableColumnModelConnector(TableColumnModel model, MutableValue<Integer>... values) {
        // values[i] goes to column i. With three values and five columns, columns 0 to 2 are bound
        // and 3 and 4 are left alone. The model needs at least as many columns as there are
        // values.
        for( int i = 0; i < values.length; i++ ) {
            TableColumnConnector connector = TableColumnConnector.bind(model.getColumn(i), values[i]);
            connectors.add(connector);
        }
    }

    @Override
    public void unbind() {
        for( Connector connector : connectors ) {
            connector.unbind();
        }
    }
}
