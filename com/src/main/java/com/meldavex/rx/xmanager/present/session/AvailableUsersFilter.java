/*
 * Supplies an observable exclusion filter that rejects any reference currently in the given
 * allowed-users list. The constructor builds the first filter from the list's contents and then
 * subscribes a listener. Each add, replace or remove on the list rebuilds the filter from scratch
 * and publishes it through AbstractValue's value-change mechanism. Moves are ignored, since
 * reordering does not change the set of excluded references.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.ExcludeFilter;
import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.util.HashSet;
import java.util.List;

class AvailableUsersFilter
        extends AbstractValue<Filter<ModelReference<UserDefinition>>>
{
    private final ObservableList<ModelReference<UserDefinition>> allowedUserList;

    /**
     * Kept in a field so that the listener registered through WeakListListener stays referenced
     * for as long as this filter is.
     */
    private final ListListener<ModelReference<UserDefinition>> allowedUserListListener =
            new AllowedUserListListener();

    private ExcludeFilter<ModelReference<UserDefinition>> filter;

    AvailableUsersFilter(ObservableList<ModelReference<UserDefinition>> allowedUserList)
    {
        this.allowedUserList = allowedUserList;
        // The filter is built before the listener is added, so getValue returns a built filter
        // from construction on.
        updateFilter();
        WeakListListener.add(allowedUserList, allowedUserListListener);
    }

    @Override
    public Filter<ModelReference<UserDefinition>> getValue()
    {
        return filter;
    }

    private void setFilter(ExcludeFilter<ModelReference<UserDefinition>> filter)
    {
        // A new ExcludeFilter is built on every change, so AbstractBean.equals decides whether
        // listeners hear about it. The old value is kept in temp so the event carries both values.
        if (!AbstractBean.equals(this.filter, filter))
        {
            ExcludeFilter<ModelReference<UserDefinition>> temp = this.filter;
            this.filter = filter;
            fireValueChange(temp, this.filter);
        }
    }

    private void updateFilter()
    {
        // Copying into a HashSet collapses duplicate references and keeps the filter's set apart
        // from later list edits.
        HashSet<ModelReference<UserDefinition>> refs = new HashSet<>();

        for (ModelReference<UserDefinition> element : allowedUserList)
        {
            refs.add(element);
        }

        setFilter(new ExcludeFilter<>(refs));
    }

    private class AllowedUserListListener
            implements ListListener<ModelReference<UserDefinition>>
    {
        @Override
        public void added(int index, ModelReference<UserDefinition> elementAdded)
        {
            updateFilter();
        }

        @Override
        public void replaced(int index, ModelReference<UserDefinition> elementAdded, ModelReference<UserDefinition> elementRemoved)
        {
            updateFilter();
        }

        @Override
        public void replaced(List<ModelReference<UserDefinition>> elementsAdded, List<ModelReference<UserDefinition>> elementsRemoved)
        {
            updateFilter();
        }

        @Override
        public void moved(int oldIndex, int newIndex)
        {
        }

        @Override
        public void removed(int index, ModelReference<UserDefinition> elementRemoved)
        {
            updateFilter();
        }
    }
}
