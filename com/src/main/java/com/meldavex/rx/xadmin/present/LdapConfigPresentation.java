/*
 * Edits an LDAP configuration in a dialog. Each field starts from a copy of one configuration
 * value in its own holder, so changes stay local until OK, and cancel closes without touching the
 * configuration. OK writes every field back in turn and then closes through the same close command
 * that cancel uses. Toggling the anonymous SSL checkbox rewrites the port field.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xadmin.model.LdapConfiguration;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class LdapConfigPresentation extends AbstractDialogPresentation {

    /**
     * Upper bound given to the port field; 65535 is the largest value a 16-bit port number can
     * hold.
     */
    private static final int MAX_PORT = 65535;

    /**
     * The object OK writes to; fields only read it at construction.
     */
    private final LdapConfiguration configuration;

    private final Bean<AuthorizationPanePreferences> preferences;

    private final TextField ldapHostField;
    private final NumericField ldapPortField;
    private final TextField userBaseDnField;
    private final TextField userDnSchemaField;
    private final TextField userIdAttributeField;

    private final CheckComponent authenticatedSearchCheckBox;
    private final TextField authenticatedSearchUserDnField;
    private final TextField authenticatedSearchUserPasswordField;

    private final CheckComponent anonymousSslCheckBox;

    private final Command<Void> okCommand;
    private final Command<Void> cancelCommand;

    public LdapConfigPresentation(LdapConfiguration configuration, Bean<AuthorizationPanePreferences> preferences,
                                  Command<Void> closeCommand) {

        super(new NullUserPromptManager());

        this.configuration = configuration;
        this.preferences = preferences;

        // Each field wraps a new holder seeded from the configuration, so typing into a field does
        // not change the configuration itself.
        ldapHostField = TextField.create(ValueHolder.create(configuration.getLdapHost()));
        ldapPortField = NumericField.create(ValueHolder.create(configuration.getLdapPort()), MAX_PORT);
        userBaseDnField = TextField.create(ValueHolder.create(configuration.getUserBaseDn()));
        userDnSchemaField = TextField.create(ValueHolder.create(configuration.getUserDnSchema()));
        userIdAttributeField = TextField.create(ValueHolder.create(configuration.getUserIdAttribute()));

        authenticatedSearchCheckBox =
                CheckComponent.create(ValueHolder.create(configuration.isAuthenticatedSearch()));
        // The user DN and password fields are created with the authenticated-search checkbox as an
        // extra argument, which links them to that checkbox.
        authenticatedSearchUserDnField =
                TextField.create(ValueHolder.create(configuration.getAuthenticatedSearchUserDn()), authenticatedSearchCheckBox);
        authenticatedSearchUserPasswordField =
                TextField.create(ValueHolder.create(configuration.getAuthenticatedSearchUserPassword()), authenticatedSearchCheckBox);

        anonymousSslCheckBox = CheckComponent.create(ValueHolder.create(configuration.isAnonymousSsl()));

        okCommand = new OkCommand();
        // Cancel is the close command passed in by the dialog component, so cancelling just closes
        // and leaves the configuration as it was.
        cancelCommand = closeCommand;

        // Registered after the fields are created, so the port loaded from the configuration is
        // kept until the checkbox changes.
        anonymousSslCheckBox.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Any change of the checkbox overwrites the port, including one the user typed:
                // checking it sets 636, unchecking it sets 389.
                if (Boolean.TRUE.equals(anonymousSslCheckBox.getValue())) {
                    ldapPortField.setValue(636);
                }
                else {
                    ldapPortField.setValue(389);
                }
            }
        });
    }

    public Bean<AuthorizationPanePreferences> getPreferences() {
        return preferences;
    }

    public TextField getLdapHostField() {
        return ldapHostField;
    }

    public NumericField getLdapPortField() {
        return ldapPortField;
    }

    public TextField getUserBaseDnField() {
        return userBaseDnField;
    }

    public TextField getUserDnSchemaField() {
        return userDnSchemaField;
    }

    public TextField getUserIdAttributeField() {
        return userIdAttributeField;
    }

    public TextField getAuthenticatedSearchUserDnField() {
        return authenticatedSearchUserDnField;
    }

    public TextField getAuthenticatedSearchUserPasswordField() {
        return authenticatedSearchUserPasswordField;
    }

    public CheckComponent getAuthenticatedSearchCheckBox() {
        return authenticatedSearchCheckBox;
    }

    public CheckComponent getAnonymousSslCheckBox() {
        return anonymousSslCheckBox;
    }

    public Command<Void> getOkCommand() {
        return okCommand;
    }

    public Command<Void> getCancelCommand() {
        return cancelCommand;
    }

    @Override
    public Command<?> getCloseCommand() { return cancelCommand; }

    /**
     * Always enabled; it copies all nine fields into the configuration and then closes the dialog.
     */
    private class OkCommand extends AbstractVoidCommand {

        private OkCommand() {
            super(Expression.TRUE);
        }

        @Override
        protected void executeImpl() {
            configuration.setLdapHost(ldapHostField.getValue());
            configuration.setLdapPort(ldapPortField.getValue());
            configuration.setUserBaseDn(userBaseDnField.getValue());
            configuration.setUserDnSchema(userDnSchemaField.getValue());
            configuration.setUserIdAttribute(userIdAttributeField.getValue());
            configuration.setAuthenticatedSearch(authenticatedSearchCheckBox.getValue());
            configuration.setAuthenticatedSearchUserDn(authenticatedSearchUserDnField.getValue());
            configuration.setAuthenticatedSearchUserPassword(authenticatedSearchUserPasswordField.getValue());
            configuration.setAnonymousSsl(anonymousSslCheckBox.getValue());

            // The dialog is closed only after every setter has run, so the configuration is fully
            // updated before it goes away.
            getCloseCommand().execute();
        }

    }
}
