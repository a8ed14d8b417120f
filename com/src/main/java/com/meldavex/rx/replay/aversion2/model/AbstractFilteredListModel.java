/*
 * Base for a list model that shows only the elements of a wrapped ListModel that a Filter accepts.
 * Subclasses own the wrapped list and the filteredElementCount that getSize reports, and they map
 * indices in both directions. A lookup that misses is encoded as minus the insertion point minus
 * one.
 */
package com.meldavex.rx.replay.aversion2.model;

import com.meldavex.rx.bind.model.Filter;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractFilteredListModel<Type> extends AbstractListModel {

    @Nullable
    protected ListModel list;
    protected final Filter<Type> filter;
    /**
     * Number of accepted elements; subclasses must keep it in step with their index bookkeeping,
     * because getSize returns it directly.
     */
    protected int filteredElementCount;

    public AbstractFilteredListModel(Filter<Type> filter) {
        list = null;
        this.filter = filter;
        filteredElementCount = 0;
    }

    public abstract void setList(@Nullable ListModel list);

    @Override
    public abstract Type getElementAt(int filteredIndex);


    public abstract int getListIndex(int filteredIndex);

    public abstract int getFilteredIndex(int listIndex);

    /**
     * Returns the filtered index of listIndex when that element is accepted, and otherwise
     * notFoundResult of the filtered position it would take.
     */
    protected abstract int searchForUnfilteredIndex(int listIndex);

    @Override
    public final int getSize() {
        return filteredElementCount;
    }

    /**
     * notFoundResult and insertionPoint undo each other: insertion point 3 encodes to -4, and -4
     * decodes back to 3; every encoded value is negative, so zero remains a valid hit.
     */
    protected int notFoundResult(int insertionPoint) {
        return -insertionPoint - 1;
    }

    protected int insertionPoint(int notFoundResult) {
        return -notFoundResult - 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractFilteredListModel that = (AbstractFilteredListModel) o;

        return filteredElementCount == that.filteredElementCount
                && (filter != null ? filter.equals(that.filter) : that.filter == null)
                && (list != null ? list.equals(that.list) : that.list == null);
    }

    @Override
    public int hashCode() {
        int result = list != null ? list.hashCode() : 0;
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        result = 31 * result + filteredElementCount;
        return result;
    }
}
