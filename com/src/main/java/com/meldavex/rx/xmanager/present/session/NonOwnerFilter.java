/*
 * Publishes an observable exclusion filter that rejects the current owner reference. Each owner
 * change rebuilds the filter, and a value change fires only when the new filter differs from the
 * old one.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.ExcludeFilter;
import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;

class NonOwnerFilter extends AbstractValue<Filter<ModelReference<UserDefinition>>> {
	private final Value<ModelReference<UserDefinition>> owner;
	/**
	 * Held in a field because it is registered through WeakPropertyChangeListener, so this field
	 * is the strong reference to it.
	 */
	private final PropertyChangeListener ownerListener = new OwnerChangeListener();
	private ExcludeFilter<ModelReference<UserDefinition>> filter;

	NonOwnerFilter(Value<ModelReference<UserDefinition>> owner) {
		this.owner = owner;
		// Built before the listener is registered, so the filter is already set when the first
		// owner change arrives.
		updateFilter();
		WeakPropertyChangeListener.add(owner, ownerListener);
	}
	
	@Override
	public Filter<ModelReference<UserDefinition>> getValue() {
		return filter;
	}

	private void setFilter(ExcludeFilter<ModelReference<UserDefinition>> filter) {
		// AbstractBean.equals decides whether anything changed, so an unchanged owner fires no
		// event; the old filter is kept in temp so listeners receive both old and new.
		if (!AbstractBean.equals(this.filter, filter)) {
			ExcludeFilter<ModelReference<UserDefinition>> temp = this.filter;
			this.filter = filter;
			fireValueChange(temp, this.filter);
		}
	}
	
	private void updateFilter() {
		HashSet<ModelReference<UserDefinition>> refs = new HashSet<>();
		ModelReference<UserDefinition> ref = owner.getValue();
		// A null owner gives a filter over an empty set.
		if (ref != null)
			refs.add(ref);
		
		setFilter(new ExcludeFilter<ModelReference<UserDefinition>>(refs));
	}
	
	private class OwnerChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateFilter();
		}
	}
}
