/*
 * Observable value holding the final element of an ObservableList, or null when the list is empty.
 * It registers a list listener at construction and rereads the last position on every structural
 * event, with no filtering by index. A value change fires only when the element there differs.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class LastElement<Type> extends AbstractValue<Type> {
    private final ObservableList<Type> list;
    /**
     * Held in a field so the listener passed to WeakListListener.add stays reachable while this
     * value is.
     */
    private final ListListener<Type> listListener = new MyListListener();

    private Type value;

    LastElement(ObservableList<Type> list) {
        this.list = list;
        WeakListListener.add(list, listListener);
        updateValue();
    }
    
    @Override
    public String toString() {
        return Expression.toString("last", list);
    }

    @Override
    public Type getValue() {
        return value;
    }

    private void setValue(@Nullable Type value) {
        if (!AbstractBean.equals(this.value, value)) {
            Type temp = this.value;
            this.value = value;
            fireValueChange(temp, this.value);
        }
    }

    private void updateValue() {
        if (list.size() > 0) {
            // Reads index size - 1, so [a, b, c] yields c at index 2; a null stored there reads
            // the same as an empty list.
            Type temp = list.get(list.size() - 1);
            setValue(temp);
        } else {
            setValue(null);
        }
    }

    private class MyListListener implements ListListener<Type> {
        @Override
        public void added(int index, Type elementAdded) {
            // Events are not filtered by index because an add, remove, replace or move can change
            // which element is last. Appending at 3 to [a, b, c] makes the new element last, and
            // removing index 0 of [a] empties the list. setValue's equality check suppresses
            // events when the end did not change.
            updateValue();
        }

        @Override
        public void replaced(int index, Type elementAdded, Type elementRemoved) {
            updateValue();
        }

        @Override
        public void replaced(List<Type> elementsAdded, List<Type> elementsRemoved) {
            updateValue();
        }

        @Override
        public void moved(int oldIndex, int newIndex) {
            updateValue();
        }

        @Override
        public void removed(int index, Type elementRemoved) {
            updateValue();
        }
    }
}
