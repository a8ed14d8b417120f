package com.meldavex.rx.bind.model.list.indirect;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;

import java.util.AbstractList;
import java.util.List;

/**
 * A list that has no elements.
 */
@SuppressWarnings("unchecked")
public final class EmptyList extends AbstractList implements MutableList {

    /**
     * One shared instance is enough because the list holds no state.
     */
    private static final EmptyList instance = new EmptyList();

    /**
     * Returns the singleton instance of the empty list.
     *
     * @param <Type> The element type of the list.
     *
     * @return The instance. This list cannot be modified.
     */
    public static <Type> MutableList<Type> getInstance() {
        // The raw instance is returned as any element type; it holds no elements, so no element
        // can ever have the wrong type.
        return instance;
    }

    // Ensure no one else creates this
    private EmptyList() {
    }

    /** {@inheritDoc} */
    @Override
    public Object get(int index) {
        // With size 0, every index is out of range.
        throw new IndexOutOfBoundsException();
    }

    /** {@inheritDoc} */
    @Override
    public int size() {
        return 0;
    }

    @Override
    public void move(int oldIndex, int newIndex) {
        // No index is valid, so every move throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void set(List elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(ObservableList elements) {
        throw new UnsupportedOperationException();
    }

    /**
     * Listeners are ignored because this list never changes, so there is nothing to report.
     */
    @Override
    public void addListListener(ListListener listener) {
    }

    @Override
    public void removeListListener(ListListener listener) {
    }
}
