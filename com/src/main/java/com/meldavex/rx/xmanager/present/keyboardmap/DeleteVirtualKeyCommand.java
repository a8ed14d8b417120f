package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;

/**
 * Removes the selected row from the virtual key list of a keyboard map.
 */
public class DeleteVirtualKeyCommand extends AbstractVoidCommand {

	private final Value<? extends MutableList> mappedKeyList;
	private final ListSelection<?> selection;

	/**
	 * Construct a command for virtual key list deletions.
	 * @param bean the selected bean.
	 * @param mappedKeyList value supplying the virtual key list.
	 * @param selection the selection supplying the selected line value.
	 * @param enabled value used to enable this command
	 */
	public DeleteVirtualKeyCommand(Bean<KeyboardMap> bean, Value<? extends MutableList> mappedKeyList, ListSelection<?> selection, Value<Boolean> enabled) {
		// Enabled only when the caller's flag is true, the map is not read-only, the list exists,
		// and a row is selected. A selected index of -1 means no selection.
		super(Expression.and(enabled, Expression.not(bean.getProperty(AbstractIdentifiableModel.READONLY)), Expression.isNotNull(mappedKeyList),
				Expression.notEqual(selection.getSelectedIndex(), Expression.constant(Integer.valueOf(-1)))));
		this.mappedKeyList = mappedKeyList;
		this.selection = selection;
	}

	@Override
	protected void executeImpl() {
		MutableList<?> mappedKeyEntries = mappedKeyList.getValue();
		// The enablement above keeps the index from being -1, and it refers to a row of the
		// current list.
		int index = selection.getSelectedIndex().getValue();
		mappedKeyEntries.remove(index);
	}
}
