/*
 * Backs the PAM configuration dialog, which edits one service name. The field starts with the
 * configuration's current name, held in a separate holder, so typing changes nothing until OK
 * writes the value back and closes the dialog. Cancel and close share the supplied command and
 * leave the configuration as it was.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xadmin.model.PamConfiguration;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class PamConfigPresentation extends AbstractDialogPresentation {
    private final PamConfiguration configuration;
    private final Bean<AuthorizationPanePreferences> preferences;
    private final TextField serviceNameField;
    private final Command<Void> okCommand;
    private final Command<Void> cancelCommand;

    public PamConfigPresentation(PamConfiguration configuration, Bean<AuthorizationPanePreferences> preferences, Command<Void> closeCommand) {
        super(new NullUserPromptManager());
        this.configuration = configuration;
        this.preferences = preferences;
        this.serviceNameField = TextField.create(ValueHolder.create(configuration.getServiceName()));
        this.okCommand = new OkCommand();
        this.cancelCommand = closeCommand;
    }

    public Bean<AuthorizationPanePreferences> getPreferences() {
        return preferences;
    }

    public TextField getServiceNameField() {
        return serviceNameField;
    }

    public Command<Void> getOkCommand() {
        return okCommand;
    }

    public Command<Void> getCancelCommand() {
        return cancelCommand;
    }

    @Override
    public Command<?> getCloseCommand() {
        return cancelCommand;
    }

    /**
     * An inner class so it can reach the configuration and the field; it is always enabled, so
     * whatever the field holds, empty included, is written.
     */
    private class OkCommand extends AbstractVoidCommand {
        private OkCommand() {
            super(Expression.TRUE);
        }

        @Override
        protected void executeImpl() {
            configuration.setServiceName(serviceNameField.getValue());
            // Closes through getCloseCommand, which returns the same command that cancel uses.
            getCloseCommand().execute();
        }
    }

}
