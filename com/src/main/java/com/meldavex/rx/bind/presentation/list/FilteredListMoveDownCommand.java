/*
 * Moves the selected element of a filtered view to the unfiltered position of the next visible
 * element, then advances the filtered selection by one. The command is enabled only while the
 * external flag holds and the filtered selection is neither -1 nor the filtered list's last index.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.filtered.FilteredList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

public class FilteredListMoveDownCommand extends ListMoveCommand {
	private final FilteredList filteredList;
	private final MutableValue<Integer> filteredSelectedIndex;

	public <ElementType> FilteredListMoveDownCommand(OrderableList<ElementType> unfilteredList, MutableValue<Integer> unfilteredSelectedIndex, 
			FilteredList<ElementType> filteredList, MutableValue<Integer> filteredSelectedIndex, Value<Boolean> enabled) {
		super(unfilteredList, unfilteredSelectedIndex, 
				Expression.and(enabled, 
						Expression.notEqual(filteredSelectedIndex, Expression.constant(-1)),
						Expression.notEqual(filteredSelectedIndex, Expression.lastIndex(filteredList))));
		this.filteredList = filteredList;
		this.filteredSelectedIndex = filteredSelectedIndex;
	}
	
	@Override
	public void executeImpl() {
		int unfilteredIndex = selectedIndex.getValue();
		int filteredIndex = filteredList.getFilteredIndex(unfilteredIndex);
		// Unfiltered distance to the next visible element: with visible rows at unfiltered 2 and 5
		// and row 2 selected, filtered index 0 gives a move of 5 - 2 = 3.
		int unfilteredMove = filteredList.getListIndex(filteredIndex + 1) - filteredList.getListIndex(filteredIndex);
		executeImpl(unfilteredMove);
		filteredSelectedIndex.setValue(filteredIndex + 1);
	}

}
