package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.value.AbstractValue;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * TreeHasSelection provides a {@code Value<Boolean>} given a {@code TreeSelectionModel} so
 * the Hierarchy can get enabled/Disabled based on what's selected.
 */
public class TreeHasSelection extends AbstractValue<Boolean> {
	/**
	 * True while the selection model has any path selected.
	 */
	private boolean value;
	private final TreeSelectionModel selectionModel;
	private final javax.swing.event.TreeSelectionListener listener;

	/**
	 * The Constructor for TreeHasSelection.
	 * @param selectionModel - The {@code TreeSelectionModel} to observe.
	 */
	public TreeHasSelection(TreeSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
		listener = new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				updateValue();
			}
		};
		selectionModel.addTreeSelectionListener(listener);
		// Read after the listener is added so the starting value matches the current selection; an
		// empty selection fires no event.
		updateValue();
	}

	public Boolean getValue() {
		return Boolean.valueOf(value);
	}

	private void setValue(boolean value) {
		// An event fires only on a real change.
		if (this.value != value) {
			boolean temp = this.value;
			this.value = value;
			fireValueChange(temp, value);
		}
	}

	private void updateValue() {
		setValue(!selectionModel.isSelectionEmpty());
	}
}
