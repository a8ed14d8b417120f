package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.prefs.LaunchGroupPanePreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Dialog component presentation for selecting the launch items.
 */
public class SelectLaunchItemsPresentation extends AbstractDialogPresentation {
	/**
	 * Create a new instance.
	 *
	 * @param closeCommand Triggers when the dialog should be closed.
	 * @param sourceList The source list.
	 * @param destinationList The selected items are added to this list.
	 * @param preferences The launch group preferences.
	 */
	public SelectLaunchItemsPresentation(final Command<Void> closeCommand,
	                                     final ObservableList<ModelReference<AbstractIdentifiableModel>> sourceList,
	                                     final MutableList<ModelReference<AbstractIdentifiableModel>> destinationList,
	                                     final Bean<LaunchGroupPanePreferences> preferences) {
		// This dialog never prompts the user, so a prompt manager that does nothing is enough.
		super(new NullUserPromptManager());
		this.preferences = preferences;
		// The OK command reads this Swing selection model, not the BasicListSelection. Unless the
		// view drives this model, OK adds nothing.
		selectedItems = new DefaultListSelectionModel();
		final ListSelection<ModelReference<AbstractIdentifiableModel>> selection = BasicListSelection.create(sourceList);
		launchItemList = ListComponent.create(selection, Expression.TRUE);
		// The indices in selectedItems are resolved against selection.getList(). OK is always
		// enabled, so with nothing selected it simply closes the dialog.
		okCommand = new OkCommand(selectedItems, selection.getList(), destinationList, closeCommand, Expression.TRUE);
		this.closeCommand = closeCommand;
	}

	/**
	 * Get the launch group preferences.
	 *
	 * @return the launch group preferences.
	 */
	public Bean<LaunchGroupPanePreferences> getPreferences() {
		return preferences;
	}

	/**
	 * Get the list selection model.
	 *
	 * @return the list selection model.
	 */
	public DefaultListSelectionModel getSelectedItems() {
		return selectedItems;
	}

	/**
	 * Get the launch item list.
	 *
	 * @return the launch item list.
	 */
	public ListComponent<ModelReference<AbstractIdentifiableModel>> getLaunchItemList() {
		return launchItemList;
	}

	/**
	 * Get the OK command.
	 *
	 * @return the OK command.
	 */
	public Command<Void> getOkCommand() {
		return okCommand;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public Command<?> getCloseCommand() {
		return closeCommand;
	}

	/**
	 * Command for handling OK button clicks.
	 */
	private static class OkCommand extends AbstractVoidCommand {

		/**
		 * Create a new instance.
		 *
		 * @param selectionModel The selection model.
		 * @param sourceList The source list.
		 * @param destList The destination list.
		 * @param closeCommand The command to execute to close the dialog.
		 * @param enabled The enabled state.
		 */
		private OkCommand(final ListSelectionModel selectionModel,
		                  final ObservableList<ModelReference<AbstractIdentifiableModel>> sourceList,
		                  final MutableList<ModelReference<AbstractIdentifiableModel>> destList,
		                  final Command<Void> closeCommand,
		                  final Value<Boolean> enabled) {
			super(enabled);
			this.selectionModel = selectionModel;
			this.sourceList = sourceList;
			this.destList = destList;
			this.closeCommand = closeCommand;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override protected void executeImpl() {
			// Walks from the lowest to the highest selected index and skips the gaps. For example,
			// with {1, 3} selected it visits 1, 2 and 3 and adds elements 1 and 3 in that order.
			// With an empty selection both bounds are -1, and isSelectedIndex(-1) is false, so
			// nothing is added.
			for(int i = selectionModel.getMinSelectionIndex(); i <= selectionModel.getMaxSelectionIndex(); i++) {
				if(selectionModel.isSelectedIndex(i)) {
					final ModelReference<AbstractIdentifiableModel> ref = sourceList.get(i);
					// The reference is appended without checking whether destList already contains
					// it.
					destList.add(ref);
				}
			}
			// The dialog closes only after all selected references have been added.
			closeCommand.execute();
		}

		private final ListSelectionModel selectionModel;
		private final ObservableList<ModelReference<AbstractIdentifiableModel>> sourceList;
		private final MutableList<ModelReference<AbstractIdentifiableModel>> destList;
		private final Command<Void> closeCommand;
	}

	private final Bean<LaunchGroupPanePreferences> preferences;
	private final DefaultListSelectionModel selectedItems;
	private final ListComponent<ModelReference<AbstractIdentifiableModel>> launchItemList;
	private final Command<Void> okCommand;
	private final Command<Void> closeCommand;
}
