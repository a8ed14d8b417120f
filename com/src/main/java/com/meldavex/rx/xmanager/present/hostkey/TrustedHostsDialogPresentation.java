/*
 * Combines the host list presentation and the PKI configuration form in one dialog that owns a
 * single prompt manager built on the given executors. The PKI form is given that manager, so its
 * file, verification and error prompts appear on this dialog. The close command is returned as
 * given, without any busy guard.
 */
package com.meldavex.rx.xmanager.present.hostkey;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xadmin.model.PkiConfiguration;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;

public class TrustedHostsDialogPresentation extends AbstractDialogPresentation {
    private final TrustedHostsPresentation trustedHostsPresentation;
    private final PkiConfigurationPresentation pkiConfigurationPresentation;
    private final Command<Void> closeCommand;

    public TrustedHostsDialogPresentation(TaskExecutors executors, Command<Void> closeCommand, Bean<TrustedHostsModel> trustedHostsModel, Bean<PkiConfiguration> pkiConfiguration, Value<Boolean> pkiConfigurationEditable, Bean<HostKeyPreferences> preferences, Value<Boolean> enabled) {
        super(new UserPromptManagerImpl(executors));

        this.trustedHostsPresentation = new TrustedHostsPresentation(executors, trustedHostsModel, preferences, enabled);
        // The PKI form's editing uses pkiConfigurationEditable together with enabled, so the form
        // can be shown read-only while the dialog is enabled.
        this.pkiConfigurationPresentation = new PkiConfigurationPresentation(getUserPromptManager(), pkiConfiguration, trustedHostsModel, pkiConfigurationEditable, enabled);

        this.closeCommand = closeCommand;
    }

    public TrustedHostsPresentation getTrustedHostsPresentation() {
        return trustedHostsPresentation;
    }

    public PkiConfigurationPresentation getPkiConfigurationPresentation() {
        return pkiConfigurationPresentation;
    }

    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }
}
