/*
 * Binds a table column's preferred width and an Integer value in both directions. The constructor
 * applies the value's width to the column, then listens to the column's property changes and,
 * through a weak wrapper, to the value; unbind removes both listeners.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

class TableColumnConnector implements Connector {

    public static TableColumnConnector bind(TableColumn column, MutableValue<Integer> value) {
        return new TableColumnConnector(column, value);
    }

    private final TableColumn column;
    private final MutableValue<Integer> value;
    private final PropertyChangeListener columnListener = new ColumnChangeListener();
    private final PropertyChangeListener valueListener = new ValueChangeListener();
    private final WeakPropertyChangeListener weakValueListener;

    private TableColumnConnector(TableColumn column, MutableValue<Integer> value) {
        this.column = column;
        this.value = value;
        // This runs before the column listener is added, so the first width is not written back to
        // the value.
        column.setPreferredWidth(value.getValue());
        column.addPropertyChangeListener(columnListener);
        weakValueListener = WeakPropertyChangeListener.add(value, valueListener);
    }

    @Override
    public void unbind() {
        column.removePropertyChangeListener(columnListener);
        weakValueListener.unregister();
    }

    private class ValueChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Integer columnWidth = value.getValue();
            // A null width leaves the column as it is.
            if( columnWidth != null ) {
                column.setPreferredWidth(columnWidth);
            }
        }
    }

    private class ColumnChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Fires for any column property, not only width, and each time writes the column's
            // current preferred width into the value.
            value.setValue(column.getPreferredWidth());
        }
    }
}
