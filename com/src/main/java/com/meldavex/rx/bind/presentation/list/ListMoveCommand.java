/*
 * Base for single-selection move commands: each subclass supplies its enabled expression and an
 * offset. The shared step moves the selected element by that offset and selects its new index.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

public abstract class ListMoveCommand extends AbstractVoidCommand {
	protected final OrderableList list;
	protected final MutableValue<Integer> selectedIndex;

	protected ListMoveCommand(OrderableList list, MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
		super(enabled);
		this.list = list;
		this.selectedIndex = selectedIndex;
	}

	protected void executeImpl(int move) {
		int index = selectedIndex.getValue();
		// With index 3 and move -1, the element goes from 3 to 2, and 2 becomes the selection.
		int newIndex = index + move;
		list.move(index, newIndex);
		selectedIndex.setValue(newIndex);
	}
}
