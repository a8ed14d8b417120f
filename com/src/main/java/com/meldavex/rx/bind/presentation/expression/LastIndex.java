/*
 * Observable integer equal to the list's size minus one, or -1 for an empty list. It listens to
 * the list's structural events and rereads the size only for events that can change it. A value
 * change fires only when the index actually differs.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Return the last index of the list -- size - 1 -- or -1 when the list is empty.
 */
class LastIndex extends AbstractValue<Integer> {
    private final ObservableList list;
    /**
     * Held in a field so the listener passed to WeakListListener.add stays reachable for this
     * value's lifetime.
     */
    private final ListListener listListener = new MyListListener();

    private Integer value;

    LastIndex(ObservableList list) {
        this.list = list;
        WeakListListener.add(list, listListener);
        updateValue();
    }
    
    @Override
    public String toString() {
        return Expression.toString("lastIndex", list);
    }

    @Override
    public Integer getValue() {
        return value;
    }

    private void setValue(@Nullable Integer value) {
        if (!AbstractBean.equals(this.value, value)) {
            Integer temp = this.value;
            this.value = value;
            fireValueChange(temp, this.value);
        }
    }

    private void updateValue() {
        // Size 4 gives 3, size 1 gives 0 and size 0 gives -1, so after construction the value is
        // never null.
        int size = list.size();
        if (size == 0) {
            setValue(-1);
        } else {
            setValue(size - 1);
        }
    }

    private class MyListListener implements ListListener {
        @Override
        public void added(int index, Object elementAdded) {
            // Adds and removes change the size, so updateValue rereads it rather than adjusting
            // the cached number.
            updateValue();
        }

        /**
         * A single replace keeps the size, so there is nothing to recompute; the same holds for
         * moved below.
         */
        @Override
        public void replaced(int index, Object elementAdded, Object elementRemoved) {
        }

        @Override
        public void replaced(List elementsAdded, List elementsRemoved) {
            // A bulk replace may add and remove different counts, so the size is reread.
            updateValue();
        }

        @Override
        public void moved(int oldIndex, int newIndex) {
        }

        @Override
        public void removed(int index, Object elementRemoved) {
            updateValue();
        }
    }
}
