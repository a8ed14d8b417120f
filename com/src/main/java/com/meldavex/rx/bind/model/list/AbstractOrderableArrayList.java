package com.meldavex.rx.bind.model.list;

/**
 * An implementation of ObservableList with orderability support using ArrayList. This class is the same as
 * {@link AbstractObservableArrayList} with the exception that is implements the {@link com.meldavex.rx.bind.model.list.OrderableList} adding
 * the ability to move elements within the list.
 *
 */
public abstract class AbstractOrderableArrayList<Type> extends AbstractObservableArrayList<Type> implements OrderableList<Type> {

    /**
     * {@inheritDoc}
     */
    public void move(int oldIndex, int newIndex) {
        // Makes the protected move of the base class public to satisfy OrderableList. The
        // behaviour and the moved event stay the same.
        super.move(oldIndex, newIndex);
    }
}
