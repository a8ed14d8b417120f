/*
 * Wraps an AddAllowedUsersPresentation in a dialog component. The constructor only stores the
 * shared allowed-users list, the preferences, the owner and the full user list. createPresentation
 * later hands these, together with the base class's close command, to a new presentation.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.prefs.SessionStatusPreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

/**
 * Used to select a set of users to add to allowed users list in syncable session editors.
 */
public class AddAllowedUsersDialogComponent
        extends AbstractDialogComponent<AddAllowedUsersPresentation>
{
    private final MutableList<ModelReference<UserDefinition>> allowedUsers;

    private final Bean<SessionStatusPreferences> preferences;

    private final Value<ModelReference<UserDefinition>> owner;

    private final ObservableList<ModelReference<UserDefinition>> userRefList;

    public AddAllowedUsersDialogComponent(
            MutableList<ModelReference<UserDefinition>> allowedUsers,
            Bean<SessionStatusPreferences> preferences,
            Value<ModelReference<UserDefinition>> owner,
            ObservableList<ModelReference<UserDefinition>> userRefList,
            Value<Boolean> enabled)
    {
        // The enabled value is the only argument the base dialog component takes. The other four
        // are kept here until a presentation is built.
        super(enabled);

        this.allowedUsers = allowedUsers;
        this.preferences = preferences;
        this.owner = owner;
        this.userRefList = userRefList;
    }

    @Override
    protected AddAllowedUsersPresentation createPresentation()
    {
        // The inherited close command becomes the presentation's cancel command. The OK command
        // also runs it after its merge, so both buttons close the dialog.
        return new AddAllowedUsersPresentation(allowedUsers, preferences,
                owner, userRefList, getCloseCommand());
    }

}
