/*
 * Summary presentation for SSH connection settings: it passes the settings bean and the editable
 * flag to SummaryPresentation and exposes the advanced-settings dialog it was given, whose content
 * is an SSHConnectionPresentation.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.SSHConnectionSettings;

public class SSHSummaryPresentation extends SummaryPresentation<SSHConnectionSettings, SSHConnectionPresentation> {

    private final DialogComponent<SSHConnectionPresentation> advancedDialog;

    public SSHSummaryPresentation(Bean<SSHConnectionSettings> bean, Value<Boolean> editable, DialogComponent<SSHConnectionPresentation> advancedDialog) {
        super(bean, editable);
        this.advancedDialog = advancedDialog;
    }

    @Override
    public DialogComponent<SSHConnectionPresentation> getAdvancedDialog() {
        return advancedDialog;
    }
}
