/*
 * Presents a Windows configuration's domain name for editing in a dialog. The text field edits a
 * detached copy of the domain, so the configuration changes only when OK writes the field's value
 * back and then closes. Cancel is the supplied close command, which closes without writing.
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
import com.meldavex.rx.xadmin.model.WindowsConfiguration;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class WindowsConfigPresentation extends AbstractDialogPresentation {

    private final WindowsConfiguration configuration;
    private final Bean<AuthorizationPanePreferences> preferences;
    private final TextField domainNameField;
    private final Command<Void> okCommand;
    private final Command<Void> cancelCommand;

    public WindowsConfigPresentation(final WindowsConfiguration configuration,
                                     final Bean<AuthorizationPanePreferences> preferences,
                                     final Command<Void> closeCommand) {
        super(new NullUserPromptManager());

        this.configuration = configuration;
        this.preferences = preferences;

        // The holder starts with the current domain but isn't bound to the configuration, so
        // typing alone never changes it.
        domainNameField = TextField.create(ValueHolder.create(configuration.getDomain()));

        okCommand = new OkCommand();

        cancelCommand = closeCommand;
    }

    public Bean<AuthorizationPanePreferences> getPreferences() {
        return preferences;
    }

    public TextField getDomainNameField() {
        return domainNameField;
    }

    public Command<Void> getOkCommand() {
        return okCommand;
    }

    public Command<Void> getCancelCommand() {
        return cancelCommand;
    }

    @Override
    public Command<?> getCloseCommand() {
        // Closing the dialog by any other route behaves like Cancel and discards the edit.
        return cancelCommand;
    }

    /**
     * Always enabled; it writes back whatever the field holds, empty text included, then closes
     * through the close command.
     */
    private class OkCommand extends AbstractVoidCommand {

        private OkCommand() {
            super(Expression.TRUE);
        }

        @Override
        protected void executeImpl() {
            configuration.setDomain(domainNameField.getValue());

            getCloseCommand().execute();
        }
    }
}
