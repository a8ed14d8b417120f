/*
 * Builds the bindable state for editing a session's sharing properties: the allowed-user list, its
 * selection, add and delete actions, and a focus-grab check box. The constructor derives one
 * enabled flag and hands it to every component and command, so they all switch on and off
 * together. The allowed-user list is a view of the session's ALLOWED_USERS property. The list
 * component, the add dialog and the delete command all share it, so edits through any of them
 * reach the session. Deletion reads the same selection model that getAllowedUserSelection gives to
 * the view.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.bind.presentation.ListSelectionModelEmpty;
import com.meldavex.rx.xmanager.model.prefs.SessionStatusPreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SessionProperties;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class SessionPropertyPresentation {
    private final MutableList<ModelReference<UserDefinition>> allowedUsers;
    private final ListSelectionModel allowedUserSelection;
    private final Component<MutableList<ModelReference<UserDefinition>>> allowedUsersComponent;
    private final AddAllowedUsersDialogComponent addAllowedUsersDialog;
    private final Command<Void> deleteAllowedUsersCommand;
    private final CheckComponent focusGrabAllowedCheckBox;

    public SessionPropertyPresentation(final Bean<SessionProperties> session,
                                       final Bean<SessionStatusPreferences> statusPreferences,
                                       final Value<ModelReference<UserDefinition>> owner,
                                       final ObservableList<ModelReference<UserDefinition>> modelList,
                                       final Value<Boolean> disableSharing) {
        final Value<Boolean> readOnly = session.getProperty(SessionProperties.READONLY);
        // Editing is allowed only when the session is not read-only and sharing is not disabled. A
        // change to either input re-evaluates this flag for every component below.
        final Value<Boolean> enabled = Expression.and(Expression.not(readOnly), Expression.not(disableSharing));

        // A single list instance is shared by the component, the dialog and the delete command, so
        // each sees the others' changes.
        allowedUsers = IndirectMutableList.create(session.getProperty(SessionProperties.ALLOWED_USERS));
        // The view must install this exact instance. The delete command reads this selection, and
        // its enabled state depends on it.
        allowedUserSelection = new DefaultListSelectionModel();
        allowedUsersComponent = new Component<MutableList<ModelReference<UserDefinition>>>(ValueHolder.create(allowedUsers), enabled);
        addAllowedUsersDialog = new AddAllowedUsersDialogComponent(allowedUsers, statusPreferences, owner, modelList, enabled);
        deleteAllowedUsersCommand = new DeleteAllowedUsersCommand(allowedUsers, allowedUserSelection, enabled);
        focusGrabAllowedCheckBox = CheckComponent.create(session.getMutableProperty(SessionProperties.FOCUS_GRAB_ALLOWED), enabled);
    }

    public ListSelectionModel getAllowedUserSelection() {
        return allowedUserSelection;
    }

    public Component<MutableList<ModelReference<UserDefinition>>> getAllowedUsersComponent() {
        return allowedUsersComponent;
    }

    public AddAllowedUsersDialogComponent getAddAllowedUsersDialog() {
        return addAllowedUsersDialog;
    }

    /**
     * The open command is owned by the dialog component, so it carries the dialog's own enabled
     * rules.
     */
    public Command<AddAllowedUsersPresentation> getAddAllowedUsersCommand() {
        return addAllowedUsersDialog.getOpenCommand();
    }

    public Command<Void> getDeleteAllowedUsersCommand() {
        return deleteAllowedUsersCommand;
    }

    public CheckComponent getFocusGrabAllowedCheckBox() {
        return focusGrabAllowedCheckBox;
    }

    public ObservableList<ModelReference<UserDefinition>> getAllowedUsers() {
        return allowedUsers;
    }

    private static class DeleteAllowedUsersCommand extends AbstractVoidCommand {
        private final MutableList<ModelReference<UserDefinition>> allowedUserList;
        private final ListSelectionModel allowedUserSelection;

        private DeleteAllowedUsersCommand(final MutableList<ModelReference<UserDefinition>> allowedUserList,
                                          final ListSelectionModel allowedUserSelection, final Value<Boolean> enabled) {
            // The command is usable only while editing is enabled and at least one row is
            // selected.
            super(Expression.and(enabled, Expression.not(new ListSelectionModelEmpty(allowedUserSelection))));
            this.allowedUserList = allowedUserList;
            this.allowedUserSelection = allowedUserSelection;
        }

        @Override
        protected void executeImpl() {
            // Walking from the highest selected index down keeps the lower indices valid while
            // rows are removed. For example, with [a,b,c,d] and rows 1 and 3 selected, d goes
            // first and then b, leaving [a,c]. Going upward would remove b first, and index 3
            // would then be out of range. With nothing selected, getMaxSelectionIndex gives -1 and
            // the loop does not run.
            for (int index = allowedUserSelection.getMaxSelectionIndex(); index >= 0; --index) {
                if (allowedUserSelection.isSelectedIndex(index)) {
                    allowedUserList.remove(index);
                }
            }
        }
    }
}
