package com.meldavex.rx.xmanager.present.keys.generate;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.DirectoryKeyStoreActions;

/**
 * Creates the generate user key dialog presentation for a key store directory.
 */
public class GenerateDirectoryUserKeyDialogComponent extends AbstractDialogComponent<GenerateUserKeyPresentation> {
    private final TaskExecutors executors;
    private final Value<String> directory;
    private final Bean<UserKeyPreferences> preferences;

    /**
     * Creates a generate directory user key dialog component.
     *
     * @param executors the task executors
     * @param directory the directory value
     * @param preferences the user key preferences
     * @param enabled the component enabled state
     */
    public GenerateDirectoryUserKeyDialogComponent(TaskExecutors executors, Value<String> directory,
            Bean<UserKeyPreferences> preferences, Value<Boolean> enabled) {
        // The dialog is enabled only while the caller's enabled flag is true and the directory
        // value names an existing directory.
        super(Expression.and(enabled, Expression.isDirectory(directory)));
        this.executors = executors;
        this.directory = directory;
        this.preferences = preferences;
    }

    @Override
    protected GenerateUserKeyPresentation createPresentation() {
        // The directory is read once, when the presentation is created, so the actions keep that
        // path even if the directory value changes later.
        DirectoryKeyStoreActions actions = new DirectoryKeyStoreActions(executors, directory.getValue());
        return new GenerateUserKeyPresentation(executors, getCloseCommand(), actions, preferences);
    }
}
