/*
 * Opens the import dialog, which is enabled only when the caller's enabled flag is true and a
 * TrustedHostsModel is present. It builds an ImportHostKeyPresentation on demand from the stored
 * executors, model and preferences.
 */
package com.meldavex.rx.xmanager.present.hostkey;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;

public class ImportTrustedHostDialogComponent extends AbstractDialogComponent<ImportHostKeyPresentation> {
    private final TaskExecutors executors;
    private final Bean<TrustedHostsModel> trustedHosts;
    private final Bean<HostKeyPreferences> preferences;

    public ImportTrustedHostDialogComponent(TaskExecutors executors, Bean<TrustedHostsModel> trustedHosts, Bean<HostKeyPreferences> preferences, Value<Boolean> enabled) {
        super(Expression.and(enabled, Expression.isNotNull(trustedHosts)));

        this.executors = executors;
        this.trustedHosts = trustedHosts;
        this.preferences = preferences;
    }

    @Override
    protected ImportHostKeyPresentation createPresentation() {
        // Passes this component's own close command so the presentation can close the dialog after
        // a successful import.
        return new ImportHostKeyPresentation(executors, getCloseCommand(), trustedHosts, preferences);
    }
}
