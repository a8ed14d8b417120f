package com.meldavex.rx.bind.model.list.filtered;

import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * FilteredList that uses a BeanFilter to determine which bean elements are accepted
 */
public abstract class AbstractFilteredBeanList<Type extends ObservableBean> extends AbstractFilteredList<Type> {
	/**
	 * Beans we are listening to - one listener per bean.
	 */
	private final MutableList<AbstractFilteredBeanList<Type>.BeanListener> beanListeners =
		new MutableIdentityArrayList<>("AbstractFilteredBeanList.beanListeners");

	/**
	 * beanListeners holds one entry per unfiltered element, in the same order, and each entry's
	 * index must equal its position.
	 */
	protected AbstractFilteredBeanList(ObservableList<Type> list, Value<? extends Filter<Type>> filter) {
		super(list, filter);
	}

	@Override
	protected BeanFilter<Type> getFilter() {
		return (BeanFilter<Type>) super.getFilter();
	}

	@Override
	protected void elementAdded(int listIndex, Type element) {
		// Listeners are added and renumbered before super fires added, so any property change
		// afterwards reports the right index.
		AbstractFilteredBeanList<Type>.BeanListener listener = new BeanListener(listIndex, element);
		beanListeners.add(listIndex, listener);

		// Already listening to all before, these might have to be reindexed
		for (int i = listIndex+1; i < beanListeners.size(); i++) {
			// Entries after the insert shift up by one; inserting at 2 among 5 renumbers old 2..4
			// to 3..5.
			beanListeners.get(i).setUnfilteredIndex(i);
		}

		super.elementAdded(listIndex, element);
	}

	@Override
	protected void elementReplaced(int index, Type elementAdded, Type elementRemoved) {
		// replace listener
		AbstractFilteredBeanList<Type>.BeanListener newListener = new BeanListener(index, elementAdded);
		AbstractFilteredBeanList<Type>.BeanListener oldListener = beanListeners.set(index, newListener);
		// Position is unchanged, so no renumbering; releasing stops the replaced bean from
		// triggering elementChanged.
		oldListener.release();

		super.elementReplaced(index, elementAdded, elementRemoved);
	}

	@Override
	protected void elementsReplaced(List<Type> elementsAdded, List<Type> elementsRemoved) {
		// replace listeners
		for (AbstractFilteredBeanList<Type>.BeanListener listener : beanListeners) {
			// Every old listener is released before the list is rebuilt numbered 0..n-1 from
			// elementsAdded.
			listener.release();
		}
		beanListeners.clear();
		for (int i = 0; i < elementsAdded.size(); i++) {
			final AbstractFilteredBeanList<Type>.BeanListener listener = new BeanListener(i, elementsAdded.get(i));
			beanListeners.add(listener);
		}

		super.elementsReplaced(elementsAdded, elementsRemoved);
	}

	@Override
	protected void elementMoved(int oldIndex, int newIndex) {
		// Reorder listeners
		beanListeners.move(oldIndex, newIndex);

		// These two are already managing these listeners, but the ones between may need reindexing (if there are any between)
		if (oldIndex < newIndex) {
			// Moving 1 to 4 shifts 2..4 down by one and puts the moved entry at 4, so renumbering
			// 1..4 covers every changed position.
			for (int i = oldIndex; i <= newIndex; i++) {
				beanListeners.get(i).setUnfilteredIndex(i);
			}
		}
		else {
			for (int i = newIndex; i <= oldIndex; i++) {
				beanListeners.get(i).setUnfilteredIndex(i);
			}
		}

		super.elementMoved(oldIndex, newIndex);
	}

	@Override
	protected void elementRemoved(int index, Type element) {
		// no longer listening to this one
		AbstractFilteredBeanList<Type>.BeanListener listener = beanListeners.remove(index);
		listener.release();

		// Already listening to all before, these might have to be reindexed
		for (int i = index; i < beanListeners.size(); i++) {
			// Removing index 2 renumbers the former 3, 4, … to 2, 3, ….
			beanListeners.get(i).setUnfilteredIndex(i);
		}

		super.elementRemoved(index, element);
	}

	// Listener for listening to Bean property changes and call xxxChanged methods
	private class BeanListener implements PropertyChangeListener {
		private int unfilteredIndex;
		private final List<WeakPropertyChangeListener> listeners;

		private BeanListener(int unfilteredIndex, Type element) {
			this.unfilteredIndex = unfilteredIndex;

			// The filter's value must be a BeanFilter, or the cast in getFilter() fails. Paths
			// come from the filter current at construction; a null filter accepts all and has none.
			List<PropertyPath> propertyPaths = getFilter() != null ? getFilter().getDependencies() : List.of();
			listeners = new ArrayList<>(propertyPaths.size());

			final Bean<Type> bean = BeanHolder.create(element);

			for (PropertyPath path : propertyPaths) {
				// One weak listener per dependency path of this bean.
				WeakPropertyChangeListener listener =
					WeakPropertyChangeListener.add(bean.getProperty(path.getPropertyType(), path.getProperties()), this);
				listeners.add(listener);
			}
		}

		public void setUnfilteredIndex(int unfilteredIndex) {
			this.unfilteredIndex = unfilteredIndex;
		}

		public void release() {
			for (WeakPropertyChangeListener listener : listeners) {
				listener.unregister();
			}
			listeners.clear();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Relies on unfilteredIndex being kept current by the reindexing above; a stale index
			// re-checks the wrong element.
			elementChanged(unfilteredIndex);
		}
	}
}
