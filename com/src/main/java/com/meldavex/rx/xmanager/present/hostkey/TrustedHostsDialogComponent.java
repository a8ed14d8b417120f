/*
 * Opens the host-key management dialog, enabled by the caller's flag alone, and builds a
 * TrustedHostsDialogPresentation on demand from the values it stores. Unlike the import dialog
 * component, it does not require a TrustedHostsModel to be present before opening.
 */
package com.meldavex.rx.xmanager.present.hostkey;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xadmin.model.PkiConfiguration;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;

public class TrustedHostsDialogComponent extends AbstractDialogComponent<TrustedHostsDialogPresentation> {
    private final TaskExecutors executors;
    private final Bean<TrustedHostsModel> trustedHostsModel;
    private final Bean<PkiConfiguration> pkiConfiguration;
    private final Value<Boolean> pkiConfigurationEditable;
    private final Bean<HostKeyPreferences> preferences;
    private final Value<Boolean> enabled;

    public TrustedHostsDialogComponent(TaskExecutors executors, Bean<TrustedHostsModel> trustedHostsModel, Bean<PkiConfiguration> pkiConfiguration, Value<Boolean> pkiConfigurationEditable, Bean<HostKeyPreferences> preferences, Value<Boolean> enabled) {
        super(enabled);
        this.executors = executors;
        this.trustedHostsModel = trustedHostsModel;
        this.pkiConfiguration = pkiConfiguration;
        this.pkiConfigurationEditable = pkiConfigurationEditable;
        this.preferences = preferences;
        // The same enabled value gates opening the dialog and is also passed into the
        // presentation, where it enables both the host list and the PKI form.
        this.enabled = enabled;
    }

    @Override
    protected TrustedHostsDialogPresentation createPresentation() {
        // Supplies this component's close command, which the dialog presentation returns
        // unchanged.
        return new TrustedHostsDialogPresentation(executors, getCloseCommand(), trustedHostsModel, pkiConfiguration, pkiConfigurationEditable, preferences, enabled);
    }
}
