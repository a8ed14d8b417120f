/*
 * Dialog component that opens the form for adding an internal user, enabled by the given flag
 * alone. Unlike the external-user dialog, it also holds task executors and passes them to the
 * presentation, together with the users model, the pane preferences, the selected-user value and
 * the close command.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xadmin.model.User;
import com.meldavex.rx.xadmin.model.UsersModel;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class NewInternalUserDialogComponent extends AbstractDialogComponent<NewInternalUserPresentation> {

    private final TaskExecutors executors;
    private final Bean<UsersModel> model;
    private final Bean<AuthorizationPanePreferences> preferences;
    private final MutableValue<User> selectedUser;

    public NewInternalUserDialogComponent(TaskExecutors executors, Bean<UsersModel> model,
                                          Bean<AuthorizationPanePreferences> preferences, MutableValue<User> selectedUser, Value<Boolean> enabled) {
        super(enabled);
        this.executors = executors;
        this.model = model;
        this.preferences = preferences;
        this.selectedUser = selectedUser;
    }

    @Override
    protected NewInternalUserPresentation createPresentation() {
        // A new presentation is built from the same stored references each time one is created.
        return new NewInternalUserPresentation(executors, model, preferences, selectedUser, getCloseCommand());
    }

}
