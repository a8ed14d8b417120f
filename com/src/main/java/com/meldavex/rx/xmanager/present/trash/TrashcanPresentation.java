/*
 * Backs the trashcan dialog. The constructor reads the trash list from the model bean and wraps it
 * in a list selection. It then builds a list component, a restore command and an empty command,
 * all reading that same list value. Restore un-deletes the selected item after moving the
 * selection, and empty clears the whole list. Both commands are gated by the shared enabled value
 * plus a condition of their own, and the close command is passed in rather than built here.
 */
package com.meldavex.rx.xmanager.present.trash;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.trash.TrashcanModel;

/**
 * The presentation for the trashcan dialog.
 */
public class TrashcanPresentation extends AbstractDialogPresentation {

    private final Command<Void> restoreCommand;
    private final Command<Void> emptyCommand;
    private final Command<Void> closeCommand;
    private final Bean<? extends BasicPreferences> preferences;
    private final ListComponent<AbstractIdentifiableModel> trashList;
    private final ListSelection<AbstractIdentifiableModel> selection;

    /**
     * Constructor.
     *
     * @param executors executors
     * @param closeCommand command for closing the dialog
     * @param trashcanModel our model
     * @param preferences current preferences
     * @param enabled the dialog is enabled when this is true
     */
    public TrashcanPresentation(
        final TaskExecutors executors,
        final Command<Void> closeCommand,
        final Bean<TrashcanModel> trashcanModel,
        final Bean<? extends BasicPreferences> preferences,
        final Value<Boolean> enabled) {

        super(new UserPromptManagerImpl(executors));
        this.preferences = preferences;

        // This one Value is shared by the selection, the restore command and the empty command, so
        // all three see the same list.
        final Value<MutableList<AbstractIdentifiableModel>> trash = trashcanModel.getProperty(TrashcanModel.TRASH_LIST);

        selection = BasicListSelection.create(trash, true);
        trashList = ListComponent.create(selection, enabled);
        // Restore is given the selection's own selected-index value, so it can both test for -1
        // and move the selection before un-deleting.
        restoreCommand = new RestoreCommand(trash, selection.getSelectedIndex(), enabled);
        emptyCommand = new EmptyCommand(trash, enabled);
        this.closeCommand = closeCommand;
    }

    /**
     * @return current preferences.
     */
    public Bean<? extends BasicPreferences> getPreferences() {
        return preferences;
    }

    /**
     * @return trashList.
     */
    public ListComponent<AbstractIdentifiableModel> getTrashList() {
        return trashList;
    }

    /**
     * @return restoreCommand.
     */
    public Command<Void> getRestoreCommand() {
        return restoreCommand;
    }

    /**
     * @return emptyCommand.
     */
    public Command<Void> getEmptyCommand() {
        return emptyCommand;
    }

    /**
     * @return close.
     */
    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    /**
     * Implements command to restore an item.
     */
    private static class RestoreCommand extends AbstractVoidCommand {

        private final Value<? extends ObservableList<AbstractIdentifiableModel>> trashList;
        private final MutableValue<Integer> selectedIndex;

        /**
         * Constructor.
         *
         * @param trashList the trash list
         * @param selectedIndex the list box selection
         * @param enabled the command is enabled when this is true
         */
        private <ListType extends ObservableList<AbstractIdentifiableModel>> RestoreCommand(
                final Value<ListType> trashList,
                final MutableValue<Integer> selectedIndex,
                final Value<Boolean> enabled) {

            // Available only while the dialog is enabled and the selected index is not -1, which
            // this command treats as no selection.
            super(Expression.and(
                enabled, Expression.notEqual(selectedIndex, Expression.constant(-1))));
            this.trashList = trashList;
            this.selectedIndex = selectedIndex;
        }

        @Override
        protected void executeImpl() {
            // The model is fetched before the selection moves, so restoring acts on the item that
            // was selected when the command ran.
            final int index = selectedIndex.getValue();
            final ObservableList<AbstractIdentifiableModel> list = trashList.getValue();
            final AbstractIdentifiableModel model = list.get(index);

            // Moves the selection to a neighbour. Index 3 becomes 2. Index 0 with three items
            // becomes 1, the item after it. Index 0 with a single item is left unchanged.
            if (index > 0) {
                selectedIndex.setValue(index - 1);
            } else if (list.size() > 1) {
                selectedIndex.setValue(1);
            }
            // Restoring only clears the model's deleted flag; this command itself never removes
            // the item from the list.
            model.setDeleted(false);
        }
    }

    /**
     * Implements command to empty the trash.
     */
    private static class EmptyCommand extends AbstractVoidCommand {

        private final Value<? extends MutableList<AbstractIdentifiableModel>> trashList;

        /**
         * Constructor.
         *
         * @param trashList the list holding the trash
         * @param enabled the command is enabled when this is true
         */
        private <ListType extends MutableList<AbstractIdentifiableModel>> EmptyCommand(
                final Value<ListType> trashList,
                final Value<Boolean> enabled) {

            // Empty is available only while the dialog is enabled and the trash list holds at
            // least one item.
            super(Expression.and(enabled, Expression.isNotEmptyList(trashList)));
            this.trashList = trashList;
        }

        @Override
        protected void executeImpl() {
            // The list is fetched from the value at execution time, so the list currently bound to
            // the property is the one cleared.
            trashList.getValue().clear();
        }
    }
}
