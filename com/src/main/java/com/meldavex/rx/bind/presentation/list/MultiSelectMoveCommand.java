/*
 * Shifts the selected rows of a Swing ListSelectionModel one place up (direction -1) or down
 * (direction 1) within an orderable list and carries their selection along. The inner Enabled
 * value recomputes the command's enabled state whenever the selection, the list or the external
 * flag changes.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class MultiSelectMoveCommand extends AbstractVoidCommand {
	private final OrderableList<?> list;
	private final ListSelectionModel selectionModel;
	private final int direction;

	protected MultiSelectMoveCommand(OrderableList<?> list, ListSelectionModel selectionModel, int direction, Value<Boolean> enabled) {
		super(new Enabled(list, selectionModel, direction, enabled));
		this.list = list;
		this.selectionModel = selectionModel;
		this.direction = direction;
	}

	@Override
	protected void executeImpl() {
		// Rows are visited from the leading edge of the selection in the direction of travel, so a
		// row's target is vacated before that row is reached: moving down with rows 1 and 2
		// selected in a four-row list, 2 goes to 3, then 1 goes to 2, and the block stays
		// together.
		int start, stop;
		if (direction == -1) {
			start = selectionModel.getMinSelectionIndex();
			stop  = list.size();
		} else {
			start = selectionModel.getMaxSelectionIndex();
			stop  = -1;
		}
		for (int moveFromIndex = start; moveFromIndex != stop; moveFromIndex -= direction) {
			int moveToIndex = moveFromIndex + direction;
			// Targets outside the list and targets that are still selected are skipped, so rows
			// pressed against an edge stay put: moving up with rows 0, 1 and 3 selected only moves
			// 3 to 2.
			if (moveToIndex < 0 || moveToIndex >= list.size()) continue;
			if (selectionModel.isSelectedIndex(moveToIndex)) continue;
			if (selectionModel.isSelectedIndex(moveFromIndex)) {
				// The adjusting flag brackets the remove, move and add so that listeners can treat
				// them as one change; between them the row is briefly unselected.
				selectionModel.setValueIsAdjusting(true);
				selectionModel.removeSelectionInterval(moveFromIndex, moveFromIndex);
				list.move(moveFromIndex, moveToIndex);
				selectionModel.addSelectionInterval(moveToIndex, moveToIndex);
				selectionModel.setValueIsAdjusting(false);
			}
		}
	}

	private static class Enabled extends AbstractValue<Boolean> {
		private final OrderableList<?> list;
		private final ListSelectionModel selectionModel;
		private final int direction;
		private final Value<Boolean> externallyEnabled;
		private boolean enabled;

		private Enabled(OrderableList<?> list, ListSelectionModel selectionModel, int direction, Value<Boolean> externallyEnabled) {
			this.list = list;
			this.selectionModel = selectionModel;
			this.direction = direction;
			this.externallyEnabled = externallyEnabled;
			selectionModel.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateEnabled();
				}
			});
			list.addListListener(new ListListener() {
				public void added(int index, Object elementAdded) {
					updateEnabled();
				}

				public void replaced(int index, Object elementAdded, Object elementRemoved) {
					updateEnabled();
				}

				public void replaced(List elementsAdded, List elementsRemoved) {
					updateEnabled();
				}

				public void moved(int oldIndex, int newIndex) {
					updateEnabled();
				}

				public void removed(int index, Object elementRemoved) {
					updateEnabled();
				}
			});
			externallyEnabled.addValueChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateEnabled();
				}
			});
			updateEnabled();
		}
		
		public Boolean getValue() {
			return enabled;
		}

		private void setEnabled(boolean enabled) {
			if (this.enabled != enabled) {
				boolean temp = this.enabled;
				this.enabled = enabled;
				fireValueChange(temp, this.enabled);
			}
			this.enabled = enabled;
		}

		protected final void updateEnabled() {
			boolean result = false;
			// Anything but Boolean.TRUE, including null, disables the command. Up needs the first
			// selected row above row 0, and down needs the last selected row before the final
			// index, so in a five-row list a maximum of 3 enables and 4 does not.
			if (Boolean.TRUE.equals(externallyEnabled.getValue())) {
				if (direction == -1) {
					int min = selectionModel.getMinSelectionIndex();
					result = min > 0;
				} else if (direction == 1) {
					int max = selectionModel.getMaxSelectionIndex();
					result = max < list.size() - 1;
				}
			}
			setEnabled(result);
		}
	}
}
