/*
 * Adapts a Swing ListModel plus a separately held MutableValue selection into a ComboBoxModel.
 * Size and element queries go straight to the wrapped list, and its list data events are re-fired
 * to this adapter's own listeners with the same index range. Selection reads and writes go through
 * the MutableValue. Any property change on that value reaches combo box listeners as a contents
 * change with indices -1, -1, which is how Swing combo box models report a selection change.
 */
package com.meldavex.rx.bind.view.combo;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.view.list.AbstractListModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ComboBoxModelAdapter<Type> extends AbstractListModel implements ComboBoxModel
{
    public static <Type> ComboBoxModelAdapter<Type> create(ListModel model, MutableValue<Type> selection)
    {
        return new ComboBoxModelAdapter<Type>(model, selection);
    }

    private final ListModel model;
    private final MutableValue<Type> selection;
    /**
     * Kept in a field so this adapter holds a strong reference to the listener it passes to
     * WeakPropertyChangeListener.add.
     */
    private final SelectionListener selectionListener = new SelectionListener();

    private ComboBoxModelAdapter(ListModel model, MutableValue<Type> selection)
    {
        this.model = model;
        this.selection = selection;
        // The inner listener refers to this adapter, so the wrapped model keeps the adapter
        // reachable while the listener stays registered.
        model.addListDataListener(new ListModelListener());
        WeakPropertyChangeListener.add(selection, selectionListener);
    }

    @Override
    public void setSelectedItem(Object anItem)
    {
        // The cast to Type is erased at runtime, so the item is stored in the value as given.
        selection.setValue((Type) anItem);
    }

    @Override
    public Object getSelectedItem()
    {
        return selection.getValue();
    }

    @Override
    public int getSize()
    {
        return model.getSize();
    }

    @Override
    public Object getElementAt(int index)
    {
        return model.getElementAt(index);
    }

    private class ListModelListener implements ListDataListener
    {
        @Override
        public void intervalAdded(ListDataEvent e)
        {
            // Indices pass through unchanged because this adapter exposes the wrapped list element
            // for element.
            fireIntervalAdded(e.getIndex0(), e.getIndex1());
        }

        @Override
        public void intervalRemoved(ListDataEvent e)
        {
            fireIntervalRemoved(e.getIndex0(), e.getIndex1());
        }

        @Override
        public void contentsChanged(ListDataEvent e)
        {
            fireContentsChanged(e.getIndex0(), e.getIndex1());
        }
    }

    private class SelectionListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The range -1, -1 names no rows; combo boxes read it as a selection change and
            // refresh the displayed item.
            fireContentsChanged(-1, -1);
        }
    }
}
