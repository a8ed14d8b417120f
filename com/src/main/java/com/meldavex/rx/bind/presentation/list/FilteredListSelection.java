/*
 * Adds a second, writable selected index to a selection over a filtered list, expressed in
 * unfiltered positions. The inner value listens to the filtered selected index and recomputes its
 * unfiltered index whenever that changes. Writes to it are translated back and pushed into the
 * filtered index, so each side follows the other.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.filtered.FilteredList;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class FilteredListSelection<ElementType> extends AbstractListSelection<ElementType> {
	private final MutableValue<Integer> unfilteredSelectedIndex;
	
	public static <ElementType, ListType extends FilteredList<ElementType>> FilteredListSelection<ElementType> create(ListType list) {
		return new FilteredListSelection<ElementType>(list);
	}
	
	private <ListType extends FilteredList<ElementType>> FilteredListSelection(ListType list) {
		super(list);
		unfilteredSelectedIndex = new UnfilteredSelectedIndexed(list, getSelectedIndex());
	}

	public MutableValue<Integer> getUnfilteredSelectedIndex() {
		return unfilteredSelectedIndex;
	}

	private static class UnfilteredSelectedIndexed extends AbstractValue<Integer> implements MutableValue<Integer> {
		private final FilteredList list;
		private final MutableValue<Integer> filteredSelectedIndex;
		/**
		 * Kept in a field so this object holds a strong reference to the listener it registers
		 * through WeakPropertyChangeListener.
		 */
		private final PropertyChangeListener filteredSelectedIndexListener = new FilteredSelectedIndexListener();
		private int unfilteredIndex = -1;
		
		private UnfilteredSelectedIndexed(FilteredList list, MutableValue<Integer> filteredSelectedIndex) {
			this.list = list;
			this.filteredSelectedIndex = filteredSelectedIndex;
			WeakPropertyChangeListener.add(filteredSelectedIndex, filteredSelectedIndexListener);
			updateUnfilteredIndex();
		}
		
		public Integer getValue() {
			return unfilteredIndex;
		}

		public void setValue(Integer value) {
			// Null counts as no selection, and a position for which getFilteredIndex yields -1
			// also clears the selection, so an index outside the filter is never stored.
			int newUnfilteredIndex = value != null ? value : -1;
			int filteredIndex = newUnfilteredIndex != -1 ? list.getFilteredIndex(newUnfilteredIndex) : -1;
			if (filteredIndex == -1) {
				newUnfilteredIndex = -1;
			}
			if (!AbstractBean.equals(Integer.valueOf(unfilteredIndex), Integer.valueOf(newUnfilteredIndex))) {
				Integer oldUnfilteredIndex = unfilteredIndex;
				// The field is set before the filtered index is pushed, so if that push calls back
				// into updateUnfilteredIndex, the re-entrant setValue sees no change and stops.
				unfilteredIndex = newUnfilteredIndex;
				filteredSelectedIndex.setValue(filteredIndex);
				fireValueChange(oldUnfilteredIndex, newUnfilteredIndex);
			}
		}
		
		private void updateUnfilteredIndex() {
			Integer filteredIndex = filteredSelectedIndex.getValue();
			if (filteredIndex != null && filteredIndex != -1) {
				int newUnfilteredIndex = list.getListIndex(filteredIndex);
				setValue(newUnfilteredIndex);
			} else {
				setValue(-1);
			}
		}

		private class FilteredSelectedIndexListener implements PropertyChangeListener {
			public void propertyChange(PropertyChangeEvent evt) {
				updateUnfilteredIndex();
			}
		}
	}
}
