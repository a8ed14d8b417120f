/*
 * Fixes the direction at 1, so the shared multi-select move shifts selected rows one place toward
 * the end of the list.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.presentation.value.Value;

import javax.swing.ListSelectionModel;

public class MultiSelectMoveDownCommand extends MultiSelectMoveCommand {

	public MultiSelectMoveDownCommand(OrderableList<?> list, ListSelectionModel selectionModel, Value<Boolean> enabled) {
		super(list, selectionModel, 1, enabled);
	}
}
