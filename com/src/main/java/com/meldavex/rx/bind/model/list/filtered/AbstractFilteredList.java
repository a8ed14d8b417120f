package com.meldavex.rx.bind.model.list.filtered;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.AbstractObservableList;
import com.meldavex.rx.bind.model.list.ListAdapter;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * List with many already handled methods to support implementation of filtered lists.
 *
 */
public abstract class AbstractFilteredList<Type> extends AbstractObservableList<Type> implements FilteredList<Type> {
	/**
	 * Above this many unfiltered elements, a filter change is reported as one bulk replaced event
	 * instead of per-element adds and removes.
	 */
	private static final int REPORT_EACH_ELEMENT_THRESHOLD_DEFAULT = 5000;

	private final @NotNull ObservableList<Type> list;											// List we are filtering
	private final AbstractFilteredList<Type>.MyListListener listListener = new MyListListener();// Listening to changes to the list, so we can scrub the indexes.
	private final @NotNull Value<? extends Filter<Type>> filter;								// Filter to determine membership
	private final PropertyChangeListener filterListener = new FilterListener();					// Listening to filter property change
	protected final @NotNull IFilterMapping mapping;											// Class handling mapping from filtered indexes to list indexes.
	private final int reportEachElementThreshold;												// Max number of elements we will issue x_eachElement reports for vs bulk.
	private int acceptedElementCount;															// Number of elements matching filter.

	protected AbstractFilteredList(@NotNull ObservableList<Type> list, @NotNull Value<? extends Filter<Type>> filter) {
		this(list, filter, new FilteredToUnfilteredMapping(), REPORT_EACH_ELEMENT_THRESHOLD_DEFAULT);
	}

	protected AbstractFilteredList(@NotNull ObservableList<Type> list, @NotNull Value<? extends Filter<Type>> filter, @NotNull IFilterMapping mapping, int reportEachElementThreshold) {
		this.filter = filter;
		this.list = list;
		this.mapping = mapping;
		this.reportEachElementThreshold = reportEachElementThreshold;

		this.acceptedElementCount = 0;

		// This maintains a weak registration on my listener. If my listener goes away, the list won't keep it
		// alive and the registration will quickly silently drop off.
		WeakListListener.add(list, listListener);

		// ditto
		WeakPropertyChangeListener.add(filter, filterListener);
	}

	protected int getAcceptedElementCount() {
		return acceptedElementCount;
	}

	@Override
	public int size() {
		return acceptedElementCount;
	}

	@Override
	public Type get(int filteredIndex) {
		return list.get(getListIndex(filteredIndex));
	}

	@Override
	public int getListIndex(int filteredIndex) {
		// Valid filtered indexes are 0..acceptedElementCount-1; anything else throws before the
		// mapping is consulted.
		if (filteredIndex < 0 || filteredIndex >= acceptedElementCount) throw new IndexOutOfBoundsException();
		return mapping.getListIndex(filteredIndex);
	}

	@Override
	public int getFilteredIndex(int listIndex) {
		int filteredIndex = mapping.getFilteredIndexOrInsertionPoint(acceptedElementCount, listIndex);
		// A negative result or one at or past the count means the element at listIndex is not
		// accepted; callers see -1.
		return (filteredIndex < 0 || filteredIndex >= acceptedElementCount) ? -1 : filteredIndex;
	}

	// getter
	protected Filter<Type> getFilter() {
		return filter.getValue();
	}

	// Provide the following group of methods so that our concrete subclass can invoke or override as it wishes.

	protected void elementAdded(int listIndex, Type element) {
		boolean accepted = isAcceptableElement(element);
		// The mapping is always given the count from before this change; the count is adjusted
		// only afterwards.
		final int filteredIndex = mapping.unfilteredElementAdded(acceptedElementCount, listIndex, accepted);
		if (accepted) {
			acceptedElementCount++;
			fireAdded(filteredIndex, element);
		}
	}

	protected void elementReplaced(int index, Type elementAdded, Type elementRemoved) {
		// Compared by identity: replacing with the same instance is ignored, while an equal but
		// distinct instance is processed.
		if (elementAdded != elementRemoved) {
			// Replacing an element with itself is ignored
			ValueHolder<Integer> filteredIndexHolder = ValueHolder.create(-1);
			boolean nowAccepted = isAcceptableElement(elementAdded);
			boolean wasAccepted = mapping.unfilteredElementChanged(acceptedElementCount, index, nowAccepted, filteredIndexHolder);

			if (wasAccepted != nowAccepted) {
				// Changed Filter status
				if (wasAccepted) {
					acceptedElementCount--;
					fireRemoved(filteredIndexHolder.getValue(), elementRemoved);
				}
				else {
					acceptedElementCount++;
					fireAdded(filteredIndexHolder.getValue(), elementAdded);
				}
			}
			else if (nowAccepted) {
				// Both accepted - so fire replaced (nothing to report if both are rejected).
				fireReplaced(filteredIndexHolder.getValue(), elementAdded, elementRemoved);
			}
		}
	}

	protected void elementsReplaced(List<Type> elementsAdded, List<Type> elementsRemoved) {
		// Kind of pathological here - if you do one of these rather than x_eachElements, you're on your own to perform semantically correct
		// operations - not concerned with old value or with filtered index, just gather up accepted new and old
		// elements and report those.
		List<Type> oldAcceptedElements = new ArrayList<>();
		// Must run before the mapping is rebuilt, and elementsRemoved must be the previous
		// contents in their old order.
		for (int i = 0; i < acceptedElementCount; i++) {
			oldAcceptedElements.add(elementsRemoved.get(mapping.getListIndex(i)));
		}

		// The mapping is refilled from slot 0; with elements 0..4 and only 1 and 3 accepted it
		// becomes [1, 3] and the count 2.
		acceptedElementCount = 0;
		for (int i = 0; i < elementsAdded.size(); i++) {
			Type element = elementsAdded.get(i);
			if (isAcceptableElement(element)) {
				// Add it.
				mapping.insertAscendingIndex(acceptedElementCount, i);
				acceptedElementCount++;
			}
		}

		List<Type> newAcceptedElements = new ArrayList<>();
		for (int i = 0; i < acceptedElementCount; i++) {
			newAcceptedElements.add(elementsAdded.get(mapping.getListIndex(i)));
		}

		fireReplaced(newAcceptedElements, oldAcceptedElements);
	}

	protected void elementMoved(int oldIndex, int newIndex) {
		ValueHolder<Integer> oldFilteredIndexRef = ValueHolder.create(-1);
		ValueHolder<Integer> newFilteredIndexRef = ValueHolder.create(-1);

		boolean wasMovedInFilteredList = mapping.unfilteredElementMoved(acceptedElementCount, oldIndex, newIndex, oldFilteredIndexRef, newFilteredIndexRef);
		if (wasMovedInFilteredList) {
			fireMoved(oldFilteredIndexRef.getValue(), newFilteredIndexRef.getValue());
		}
	}

	protected void elementRemoved(int index, Type element) {
		ValueHolder<Integer> filteredIndexRef = ValueHolder.create(0);
		boolean wasAccepted = mapping.unfilteredElementRemoved(acceptedElementCount, index, filteredIndexRef);
		if (wasAccepted) {
			acceptedElementCount--;
			fireRemoved(filteredIndexRef.getValue(), element);
		}
	}

	// Handle a changed event (perhaps removal or addition from filter polled or watched on dependent properties):
	// get element at index and check out filter. Respond accordingly
	protected void elementChanged(int unfilteredIndex) {
		// Reads the element at unfilteredIndex now, so the index must match the current list.
		Type element = list.get(unfilteredIndex);
		boolean isAccepted = isAcceptableElement(element);

		ValueHolder<Integer> filteredIndexRef = ValueHolder.create(0);
		boolean wasAccepted = mapping.unfilteredElementChanged(acceptedElementCount, unfilteredIndex, isAccepted, filteredIndexRef);

		if (!wasAccepted && isAccepted) {
			acceptedElementCount++;
			fireAdded(filteredIndexRef.getValue(), element);
		}
		else if (wasAccepted && !isAccepted) {
			acceptedElementCount--;
			fireRemoved(filteredIndexRef.getValue(), element);
		}
	}

	// Filter status changed. Redo a filter on the entire set.
	protected void filterChanged() {
		if (list.size() > reportEachElementThreshold) {
			// Report en masse.
			ListAdapter<Type> adaptedList = ListAdapter.create(list);
			// The list itself has not changed, only the filter, so it serves as both old and new
			// contents.
			elementsReplaced(adaptedList, adaptedList);
		}
		else {
			// Refilter each element in turn, tracking the filtered index and reporting each change as it happens
			int filteredIndex = 0;
			for (int unfilteredIndex = 0; unfilteredIndex < list.size(); unfilteredIndex++) {
				Type value = list.get(unfilteredIndex);
				boolean isAccepted = isAcceptableElement(value);
				// filteredIndex counts accepted elements seen so far, so each fired index matches
				// the filtered list as listeners see it at that moment.
				boolean wasAccepted = mapping.unfilteredElementReFiltered(acceptedElementCount, unfilteredIndex, filteredIndex, isAccepted);

				if (wasAccepted && !isAccepted) {
					acceptedElementCount--;
					fireRemoved(filteredIndex, value);
				}
				else if (!wasAccepted && isAccepted) {
					acceptedElementCount++;
					fireAdded(filteredIndex, value);
				}

				// Only accepted elements advance the position; a removed element's slot is taken
				// by the next accepted one.
				if (isAccepted) {
					filteredIndex++;
				}
			}

			// After a full pass the running position equals the accepted count.
			assert filteredIndex == acceptedElementCount;
		}
	}

	private boolean isAcceptableElement(Type element) {
		Filter<Type> filterValue = filter.getValue();
		// A null filter accepts every element.
		return filterValue == null || filterValue.accept(element);
	}

	/**
	 * Listening for changes on list we are tracking. Index and element in event
	 */
	private class MyListListener implements ListListener<Type> {
		@Override
		public void added(int index, Type elementAdded) {
			elementAdded(index, elementAdded);
		}

		@Override
		public void replaced(int index, Type elementAdded, Type elementRemoved) {
			elementReplaced(index, elementAdded, elementRemoved);
		}

		@Override
		public void replaced(List<Type> elementsAdded, List<Type> elementsRemoved) {
			elementsReplaced(elementsAdded, elementsRemoved);
		}

		@Override
		public void moved(int oldIndex, int newIndex) {
			elementMoved(oldIndex, newIndex);
		}

		@Override
		public void removed(int index, Type elementRemoved) {
			elementRemoved(index, elementRemoved);
		}
	}

	/**
	 * Listening for filter changes in the filter.
	 */
	private class FilterListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			filterChanged();
		}
	}
}
