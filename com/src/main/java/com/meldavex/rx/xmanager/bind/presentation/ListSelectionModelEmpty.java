/*
 * Boolean value that mirrors whether a Swing ListSelectionModel has an empty selection. A listener
 * on the model calls updateEmpty on every selection event, and setEmpty fires a value change only
 * when the flag really changes.
 */
package com.meldavex.rx.xmanager.bind.presentation;

import com.meldavex.rx.bind.presentation.value.AbstractValue;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Binds itself to a {@link javax.swing.ListSelectionModel} and reports whether its selection is empty. */
public class ListSelectionModelEmpty
    extends AbstractValue<Boolean>
{
    private final ListSelectionModel model;
    private final ListSelectionListener listener = new MyListSelectionListener();
    /**
     * Starts false, so the sync in the constructor fires a change only when the model's selection
     * is already empty.
     */
    private boolean empty;

    public ListSelectionModelEmpty(final ListSelectionModel model)
    {
        this.model = model;
        // The model holds this listener, and the listener reaches this value, for as long as the
        // model keeps it registered.
        model.addListSelectionListener(listener);
        updateEmpty();
    }

    public Boolean getValue()
    {
        return empty;
    }

    private void setEmpty(boolean empty)
    {
        // The old value is kept in temp so the change event carries both the old and the new
        // state.
        if (this.empty != empty) {
            final boolean temp = this.empty;
            this.empty = empty;
            fireValueChange(temp, this.empty);
        }
        this.empty = empty;
    }

    private void updateEmpty()
    {
        setEmpty(model.isSelectionEmpty());
    }

    private class MyListSelectionListener
        implements ListSelectionListener
    {
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            updateEmpty();
        }
    }
}
