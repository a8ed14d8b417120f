/*
 * Dialog component that opens the form for adding an external user; it is enabled by the given
 * flag alone. It passes on the users model bean, the pane preferences and the selected-user value,
 * so the new user can be selected after it is created.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.User;
import com.meldavex.rx.xadmin.model.UsersModel;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class NewExternalUserDialogComponent extends AbstractDialogComponent<NewExternalUserPresentation> {

    private final Bean<UsersModel> model;
    private final Bean<AuthorizationPanePreferences> preferences;
    private final MutableValue<User> selectedUser;

    public NewExternalUserDialogComponent(Bean<UsersModel> model, Bean<AuthorizationPanePreferences> preferences,
                                          MutableValue<User> selectedUser, Value<Boolean> enabled) {
        super(enabled);
        this.model = model;
        this.preferences = preferences;
        this.selectedUser = selectedUser;
    }

    @Override
    protected NewExternalUserPresentation createPresentation() {
        // The model is handed over as a bean rather than its current value, so the presentation
        // reads the model only when OK runs.
        return new NewExternalUserPresentation(model, preferences, selectedUser, getCloseCommand());
    }
}
