/*
 * Moves the selected element of a filtered view to the unfiltered position of the previous visible
 * element, then steps the filtered selection back by one. The command is enabled only while the
 * external flag holds and the filtered selection is neither -1 nor 0.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.filtered.FilteredList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

public class FilteredListMoveUpCommand extends ListMoveCommand {
	private final FilteredList filteredList;
	private final MutableValue<Integer> filteredSelectedIndex;

	public <ElementType> FilteredListMoveUpCommand(OrderableList<ElementType> unfilteredList, MutableValue<Integer> unfilteredSelectedIndex, 
			FilteredList<ElementType> filteredList, MutableValue<Integer> filteredSelectedIndex, Value<Boolean> enabled) {
		super(unfilteredList, unfilteredSelectedIndex, 
				Expression.and(enabled, 
						Expression.notEqual(filteredSelectedIndex, Expression.constant(-1)),
						Expression.notEqual(filteredSelectedIndex, Expression.constant(0))));
		this.filteredList = filteredList;
		this.filteredSelectedIndex = filteredSelectedIndex;
	}
	
	@Override
	public void executeImpl() {
		int unfilteredIndex = selectedIndex.getValue();
		int filteredIndex = filteredList.getFilteredIndex(unfilteredIndex);
		// The offset is negative: with visible rows at unfiltered 1 and 4 and row 4 selected,
		// filtered index 1 gives a move of 1 - 4 = -3.
		int unfilteredMove = filteredList.getListIndex(filteredIndex - 1) - filteredList.getListIndex(filteredIndex);
		executeImpl(unfilteredMove);
		filteredSelectedIndex.setValue(filteredIndex - 1);
	}

}
