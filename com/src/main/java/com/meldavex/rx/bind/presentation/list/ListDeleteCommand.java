/*
 * Deletes the selected element from a mutable list and is enabled only while the external flag
 * holds and a selection exists. The list can be given directly or through a value holder wrapped
 * in IndirectMutableList.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

public class ListDeleteCommand extends AbstractVoidCommand {
	protected final MutableList list;
	protected final MutableValue<Integer> selectedIndex;

	public <ElementType, ListType extends MutableList<ElementType>> ListDeleteCommand(Value<ListType> list, MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
		this(IndirectMutableList.create(list), selectedIndex, enabled);
	}

	public ListDeleteCommand(MutableList list, MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
		super(Expression.and(enabled, Expression.notEqual(selectedIndex, Expression.constant(-1))));
		this.list = list;
		this.selectedIndex = selectedIndex;
	}

	@Override
	protected void executeImpl() {
		int index = selectedIndex.getValue();
		// The selection moves before removal, to index + 1 if an element follows and to index - 1
		// otherwise: with size 3, index 1 gives 2, index 2 gives 1, and a single element gives -1.
		selectedIndex.setValue(list.size() - 1 > index ? index + 1 : index - 1);
		list.remove(index);
	}
}
