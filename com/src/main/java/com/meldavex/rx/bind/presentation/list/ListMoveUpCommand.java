/*
 * Moves the selected element one place toward the start of an orderable list. It is enabled only
 * while the external flag holds, something is selected and the selection is not index 0, so the -1
 * step has a target.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectOrderableList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

public class ListMoveUpCommand extends ListMoveCommand {

	public <ElementType, ListType extends OrderableList<ElementType>> ListMoveUpCommand(Value<ListType> list, MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
		// Wraps the value holding the list in IndirectOrderableList and delegates to the other
		// constructor.
		this(IndirectOrderableList.create(list), selectedIndex, enabled);
	}

	public <ElementType> ListMoveUpCommand(OrderableList<ElementType> list, MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
		super(list, selectedIndex,
				Expression.and(enabled, 
						Expression.notEqual(selectedIndex, Expression.constant(-1)),
						Expression.notEqual(selectedIndex, Expression.constant(0))));
	}

	@Override
	protected void executeImpl() {
		executeImpl(-1);
	}

}
