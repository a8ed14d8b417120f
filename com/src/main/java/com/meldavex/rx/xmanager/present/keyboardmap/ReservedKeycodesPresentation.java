/*
 * Presents a keyboard map's reserved keycodes as a selectable list of integers with add and delete
 * actions. The list component, the add dialog and the delete command share one selection over the
 * map's reserved-keycode property. Adding goes through a dialog whose open command is exposed as
 * the add command, while deleting removes the entry at the selected index straight from the model
 * list. Both changes need the pane enabled and the map writable; the list component itself follows
 * only the enabled flag.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

public class ReservedKeycodesPresentation {
    private final ListComponent<Integer> reservedKeycodesList;
    private final Value<MutableList<Integer>> reservedKeycodeList;
    private final ListSelection<Integer> selection;
    private final Bean<KeyboardMapsPreferences> preferences;
    private final Command<Void> deleteReservedKeycodeCommand;
    private final DialogComponent<AddReservedKeycodeDialogPresentation> addReservedKeycodeDialogComponent;

    public ReservedKeycodesPresentation(TaskExecutors taskExecutors, Bean<KeyboardMap> bean, Value<Boolean> enabled, Bean<KeyboardMapsPreferences> preferences) {
        this.preferences = preferences;
        Value<Boolean> editable = Expression.and(enabled, Expression.not(bean.getProperty(AbstractIdentifiableModel.READONLY)));
        this.reservedKeycodeList = bean.getProperty(KeyboardMap.RESERVED_KEYCODES);
        // The selection is built over the model list before the list component, the add dialog and
        // the delete command, since each of them is given or reads it.
        this.selection = BasicListSelection.create(reservedKeycodeList, true);
        reservedKeycodesList = ListComponent.create(selection, enabled);
        addReservedKeycodeDialogComponent = new AddReservedKeycodeDialogComponent(bean,
                taskExecutors,
                reservedKeycodeList,
                selection,
                preferences,
                editable);
        // Created last because the inner command's constructor reads the reservedKeycodesList and
        // selection fields; built before those assignments it would call getSelectedIndex on a
        // null selection.
        deleteReservedKeycodeCommand = new DeleteReservedKeycodeCommand(bean, editable);
    }

    public Value<MutableList<Integer>> getReservedKeycodeList() { return reservedKeycodeList; }
    public ListComponent<Integer> getReservedKeycodesList() { return reservedKeycodesList;  }
    public ListSelection<Integer> getSelection() { return selection; }
    public Command<Void> getDeleteReservedKeycodeCommand() { return deleteReservedKeycodeCommand; }

    public DialogComponent<AddReservedKeycodeDialogPresentation> getAddReservedKeycodeDialogComponent()
    {
        return addReservedKeycodeDialogComponent;
    }

    /**
     * Returns the open command of the reserved-keycode add dialog, so opening that dialog is the
     * add action.
     */
    public Command<AddReservedKeycodeDialogPresentation> getAddVirtualKeyCommand()
    {
        return addReservedKeycodeDialogComponent.getOpenCommand();
    }

    /**
     * Inner rather than static so it can read the outer list value, list component and selection
     * fields.
     */
    private class DeleteReservedKeycodeCommand extends AbstractVoidCommand
    {
        private DeleteReservedKeycodeCommand(Bean<KeyboardMap> bean, Value<Boolean> enabled)
        {
            // Runs only when the passed flag holds, the map is writable, the list component is
            // non-null and the selected index is not -1, so executeImpl never sees the unselected
            // index.
            super(Expression.and(enabled, Expression.not(bean.getProperty(AbstractIdentifiableModel.READONLY)),
                    Expression.isNotNull(reservedKeycodesList),
                    Expression.notEqual(selection.getSelectedIndex(), Expression.constant(-1))));
        }

        @Override
        protected void executeImpl()
        {
            MutableList<?> reservedKeycodes = reservedKeycodeList.getValue();

            // The index comes from the shared selection; nothing here moves the selection after
            // the removal.
            int index = selection.getSelectedIndex().getValue();
            reservedKeycodes.remove(index);
        }
    }
}
