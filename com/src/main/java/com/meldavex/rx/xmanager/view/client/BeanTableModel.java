/*
 * Adapts a Swing ListModel of JavaBeans to a table: each row is one bean, and each column reads
 * and writes one named property by reflection. List inserts, deletes and updates are forwarded as
 * table row events. With observeRowProperties, a ListModelEnhancer mirror attaches one property
 * listener per column to each bean, so a property change refreshes just that cell and calls
 * cellChanged. Add columns before setRows, because a bean gets listeners only for the columns
 * present when objectAdded runs for it.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.xmanager.model.ListModelEnhancer;
import com.jgoodies.binding.beans.BeanUtils;
import com.jgoodies.binding.beans.PropertyAccessException;
import com.jgoodies.binding.beans.PropertyNotFoundException;
import com.jgoodies.binding.beans.PropertyUnboundException;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.Nullable;

@Deprecated
public class BeanTableModel extends AbstractTableModel {
    /**
     * Parallel to columnListeners: the listener at index i watches the property of column i, which
     * is how objectAdded and objectRemoved pair them.
     */
    protected final List<Column> columns;
    protected final List<PropertyChangeListener> columnListeners;
    protected ListModel rows;

    protected boolean inModelChange;

    @Nullable
    private ListModelEnhancer rowsMirror;

    public BeanTableModel(boolean observeRowProperties) {
        this.columns = new ArrayList<Column>();
        this.columnListeners = new ArrayList<PropertyChangeListener>();

        inModelChange = false;

        if (observeRowProperties) {
            this.rowsMirror = new ListModelEnhancer<Object>() {
                @Override
                protected void objectAdded(int pos, Object source) {
                    // Looks up addPropertyChangeListener(String, listener) on the bean's class; a
                    // bean without it cannot be watched per property, so PropertyUnboundException
                    // is thrown.
                    final Method addChgListener = BeanUtils.getNamedPCLAdder(source.getClass());
                    if (addChgListener == null)
                        throw new PropertyUnboundException("Bean not observable: " + source.getClass());

                    try {
                        // With columns "name" and "size", the bean gets two registrations, each
                        // for its own property and listener.
                        for (int index = 0; index < columnListeners.size(); ++index)
                            addChgListener.invoke(source,
                                    columns.get(index).getProperty(), columnListeners.get(index));

                        BeanTableModel.this.rowAdded(pos, source);
                    } catch (IllegalAccessException e) {
                        throw new PropertyAccessException("addPropertyChangeListener not accessible", e);
                    } catch (InvocationTargetException e) {
                        // Exceptions from the bean's own registration method arrive wrapped in
                        // InvocationTargetException and are rethrown unchecked.
                        throw new RuntimeException("Exception during addPropertyChangeListener", e);
                    }
                }

                @Override
                protected void objectRemoved(int pos, Object source) {
                    final Method rmChgListener = BeanUtils.getNamedPCLRemover(source.getClass());
                    if (rmChgListener == null)
                        throw new PropertyUnboundException("Bean not observable: " + source.getClass());

                    try {
                        for (int index = 0; index < columnListeners.size(); ++index)
                            rmChgListener.invoke(source,
                                    columns.get(index).getProperty(), columnListeners.get(index));

                        BeanTableModel.this.rowRemoved(pos, source);
                    } catch (IllegalAccessException e) {
                        throw new PropertyAccessException("removePropertyChangeListener not accessible", e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException("Exception during removePropertyChangeListener", e);
                    }
                }

                @Override
                protected void objectChanged(int pos, Object oldObject, Object newObject) {
                    // A replaced row counts as removing the old bean and adding the new one, so
                    // the listeners move. Subclasses see rowRemoved, then rowAdded, then
                    // rowChanged for the same position.
                    objectRemoved(pos, oldObject);
                    objectAdded(pos, newObject);

                    BeanTableModel.this.rowChanged(pos, oldObject, newObject);
                }
            };
        }
    }

    /**
     * Callback for when a bean (row) has been added to the underlying ListModel.
     * Subclasses that override this method should call <code>super.rowAdded(index, bean)</code>
     */
    protected void rowAdded(int index, Object bean) {
        ;   // no-op
    }

    /**
     * Callback for when a bean (row) has been removed from the underlying ListModel.
     * Subclasses that override this method should call <code>super.rowRemoved(index, bean)</code>
     */
    protected void rowRemoved(int index, Object bean) {
        ;   // no-op
    }

    protected void rowChanged(int index, Object oldBean, Object newBean) {
        ;
    }

    /**
     * Callback for when a  column properties (cell, row) has been changed
     * Subclasses that override this method should call <code>super.cellChanged(int row, int col, Object oldValue, Object newValue)</code>
     */
    protected void cellChanged(int row, int col, Object oldValue, Object newValue) {
    }


    public Object getRowBean(int row) {
        return rows.getElementAt(row);
    }

    public String getColumnProperty(int column) {
        return columns.get(column).getProperty();
    }


    public void addColumn(@Nullable String name, String property) {
        addColumn(name, property, Object.class);
    }

    public void addColumn(String name, String property, Class clazz) {
        columns.add(new Column(name, property, clazz));
        // Fires a structure change, so a JTable that creates its columns from the model rebuilds
        // them.
        columnListeners.add(new ColumnPropertyListener(columns.size() - 1));
        fireTableStructureChanged();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getName();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return columns.get(columnIndex).getType();
    }

    /**
     * Maps list events one to one onto table row events; both use inclusive index ranges.
     */
    private final ListDataListener rowsListener = new ListDataListener() {
        @Override
        public void intervalAdded(ListDataEvent e) {
            fireTableRowsInserted(e.getIndex0(), e.getIndex1());
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            fireTableRowsUpdated(e.getIndex0(), e.getIndex1());
        }
    };

    public void setRows(@Nullable ListModel rows) {
        // Detaches from the old list before attaching to the new one, so no listener stays on a
        // list no longer shown. The mirror is pointed at null and then at the new list. Passing
        // null leaves an empty table, with getRowCount returning 0.
        inModelChange = true;

        if (this.rows != null)
            this.rows.removeListDataListener(rowsListener);

        if (rowsMirror != null)
            rowsMirror.setSourceList(null);

        this.rows = rows;

        if (rowsMirror != null)
            rowsMirror.setSourceList(rows);

        if (this.rows != null)
            this.rows.addListDataListener(rowsListener);

        inModelChange = false;

        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return this.rows != null ? this.rows.getSize() : 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Column column = columns.get(columnIndex);
        Object object = getRowObject(rowIndex);
        try {
            // The descriptor is looked up on each call from the bean's runtime class, so rows of
            // different classes work if each has the property; a missing one becomes
            // PropertyNotFoundException.
            PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(object.getClass(), column.getProperty());
            return BeanUtils.getValue(object, descriptor);
        } catch (IntrospectionException e) {
            throw new PropertyNotFoundException(column.getProperty(), object.getClass(), e);
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Column column = columns.get(columnIndex);
        Object object = getRowObject(rowIndex);
        try {
            PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(object.getClass(), column.getProperty());
            BeanUtils.setValue(object, descriptor, value);
        } catch (IntrospectionException e) {
            throw new PropertyNotFoundException(column.getProperty(), object.getClass(), e);
        } catch (PropertyVetoException e) {
            // A vetoed set is rethrown unchecked, since setValueAt cannot declare checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    protected Object getRowObject(int rowIndex) {
        return this.rows.getElementAt(rowIndex);
    }


    protected class ColumnPropertyListener implements PropertyChangeListener {
        private final int columnIndex;

        protected ColumnPropertyListener(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Finds the row by identity with the event source, scanning every row. If one bean
            // fills several rows, only the first is refreshed and reported.
            for (int row = 0; row < getRowCount(); ++row) {
                if (evt.getSource() == rows.getElementAt(row)) {
                    fireTableCellUpdated(row, columnIndex);
                    cellChanged(row, columnIndex, evt.getOldValue(), evt.getNewValue());
                    break;
                }
            }
        }
    }

    protected static class Column {
        private final String name;
        private final String property;
        private final Class  type;

        protected Column(String name, String property, Class clazz) {
            this.name = name;
            this.property = property;
            this.type = clazz;
        }

        public String getName() {
            return name;
        }

        public String getProperty() {
            return property;
        }

        public Class getType() {
            return type;
        }
    }
}
