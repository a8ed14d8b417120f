package com.meldavex.rx.xmanager.present.keys.generate;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreActions;

/**
 * Creates the generate user key dialog presentation for the repository key store.
 */
public class GenerateRepositoryUserKeyDialogComponent extends AbstractDialogComponent<GenerateUserKeyPresentation> {
    private final TaskExecutors executors;
    private final Bean<UserKeysModel> userKeysModel;
    private final Bean<UserKeyPreferences> preferences;

    /**
     * Creates a generate repository user key dialog component.
     *
     * @param executors the task executors
     * @param userKeysModel the user keys model value
     * @param preferences the user key preferences
     * @param enabled the component enabled state
     */
    public GenerateRepositoryUserKeyDialogComponent(TaskExecutors executors, Bean<UserKeysModel> userKeysModel,
            Bean<UserKeyPreferences> preferences, Value<Boolean> enabled) {
        // The isNotNull condition is what keeps the model read below non-null. Creating a
        // presentation while the model is null would throw NullPointerException at
        // getRepositoryUserKeyActions.
        super(Expression.and(enabled, Expression.isNotNull(userKeysModel)));
        this.executors = executors;
        this.userKeysModel = userKeysModel;
        this.preferences = preferences;
    }

    @Override
    protected GenerateUserKeyPresentation createPresentation() {
        // The model is read once, when the presentation is created. The actions stay tied to that
        // model even if the bean later holds another one.
        UserKeysModel model = userKeysModel.getValue();
        KeyStoreActions actions = model.getRepositoryUserKeyActions();
        return new GenerateUserKeyPresentation(executors, getCloseCommand(), actions, preferences);
    }
}
