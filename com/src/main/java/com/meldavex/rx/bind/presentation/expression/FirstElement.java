/*
 * Observable value holding element 0 of an ObservableList, or null when the list is empty. It
 * listens to the list's structural events and rereads the list only when an event can touch index
 * 0. It fires a value change only when the first element actually differs.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class FirstElement<Type> extends AbstractValue<Type> {
    private final ObservableList<Type> list;
    /**
     * Held in a field so the listener object handed to WeakListListener.add stays reachable for
     * this value's lifetime.
     */
    private final ListListener<Type> listListener = new MyListListener();

    private Type value;

    FirstElement(ObservableList<Type> list) {
        this.list = list;
        WeakListListener.add(list, listListener);
        // Reads the first element once at construction; until this call the cached value is null.
        updateValue();
    }

    @Override
    public String toString() {
        return Expression.toString("first", list);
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
        // An empty list and a list whose first element is null both give null, so the two cases
        // can't be told apart.
        if (list.size() > 0) {
            Type temp = list.get(0);
            setValue(temp);
        } else {
            setValue(null);
        }
    }

    private class MyListListener implements ListListener<Type> {
        @Override
        public void added(int index, Type elementAdded) {
            // Only an insert at index 0 can replace the head: adding at 2 in [a, b, c] leaves a
            // first.
            if (index == 0)
                updateValue();
        }

        @Override
        public void replaced(int index, Type elementAdded, Type elementRemoved) {
            if (index == 0)
                updateValue();
        }

        @Override
        public void replaced(List<Type> elementsAdded, List<Type> elementsRemoved) {
            // The bulk replace carries no index, so it always rechecks.
            updateValue();
        }

        @Override
        public void moved(int oldIndex, int newIndex) {
            // A move changes the head only when it takes the head away or puts an element there,
            // for example moving index 3 to 0.
            if (oldIndex == 0 || newIndex == 0)
                updateValue();
        }

        @Override
        public void removed(int index, Type elementRemoved) {
            if (index == 0)
                updateValue();
        }
    }
}
