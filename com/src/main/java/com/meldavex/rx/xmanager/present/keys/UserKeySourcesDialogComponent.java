/*
 * A dialog component that opens the user key sources dialog. The dialog is enabled only when the
 * enabled value is true and the user keys model bean is non-null. The component stores its
 * constructor arguments and passes them, together with the base class's close command, to each
 * presentation it creates.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;

public class UserKeySourcesDialogComponent extends AbstractDialogComponent<UserKeySourcesDialogPresentation> {
    private final TaskExecutors executors;
    private final Bean<UserKeysModel> userKeysModel;
    private final Bean<UserKeyPreferences> preferences;
    private final Value<Boolean> enabled;

    public UserKeySourcesDialogComponent(TaskExecutors executors, Bean<UserKeysModel> userKeysModel,
                                         Bean<UserKeyPreferences> preferences, Value<Boolean> enabled) {
        // Combines both conditions, so the dialog cannot be opened while no user keys model is
        // present, even if enabled is true.
        super(Expression.and(enabled, Expression.isNotNull(userKeysModel)));
        this.executors = executors;
        this.userKeysModel = userKeysModel;
        this.preferences = preferences;
        this.enabled = enabled;
    }

    @Override
    protected UserKeySourcesDialogPresentation createPresentation() {
        // Each call builds a new presentation from the stored arguments and hands it the close
        // command.
        return new UserKeySourcesDialogPresentation(executors, userKeysModel, preferences, enabled, getCloseCommand());
    }
}
