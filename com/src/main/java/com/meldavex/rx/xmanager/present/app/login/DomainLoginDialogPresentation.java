/*
 * Presents a domain logon dialog with user, password and domain fields, a status label and an
 * error label. The user and domain fields start from the saved logon preferences. The connect
 * command asks the linked app model to connect, answers its logon prompt from the field values,
 * and keeps the returned task in connectTask. While that holder is non-null, the fields and the
 * exit command are disabled and connect cannot start again. On success the entered domain and user
 * are written back to the preferences; on a version-mismatch or connection error the version
 * listener decides whether the application exits. Editing any field clears the shown error.
 */
package com.meldavex.rx.xmanager.present.app.login;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.VoidCommandDecorator;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.PasswordHolder;
import com.meldavex.rx.bind.presentation.value.PasswordValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.PasswordCredentials;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.domain.VersionMismatchError;
import com.meldavex.rx.messages.service.DomainConnectionError;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.xmanager.bind.presentation.RXMsgString;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.domain.DomainLogonPrompt;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.LogonPreferences;
import com.meldavex.rx.xmanager.model.prefs.MruList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

public class DomainLoginDialogPresentation extends AbstractDialogPresentation {
    private final ApplicationType              applicationType;
    private final Bean<? extends BasicPreferences> preferences;
    /**
     * Holds the connect task that is running, or null when idle; whether it is null drives field
     * enablement, connect and exit availability, and the status label.
     */
    private final MutableBeanHolder<BackgroundTask>      connectTask;
    private final TextField                    userField;
    private final PasswordHolder               password;
    private final PasswordField                passwordField;
    private final ComboComponent<String>       domainCombo;
    private final TextLabel                    statusLabel;
    private final TextLabel                    errorLabel;
    private final Command<? extends BackgroundTask> connectCommand;
    private final Command<Void>                closeCommand;
    private final Command<Void>                exitCommand;

    public <DomainModelType extends PrimaryDomainModel>
        DomainLoginDialogPresentation(final ApplicationType applicationType,
            final UserPromptManager userPromptManager,
            final DomainVersionListener domainVersionListener,
            final Bean<DomainLinkedAppModel<DomainModelType>> model,
            final Command<Void> closeCommand,
            final Command<Void> exitCommand) {
        super(userPromptManager);
        this.applicationType = applicationType;

        preferences = model.getBeanProperty(DomainLinkedAppModel.PREFERENCES);
        final Bean<LogonPreferences> logonPreferences =
                preferences.getBeanProperty(BasicPreferences.LOGON_PREFERENCES);

        connectTask    = MutableBeanHolder.create(BackgroundTask.class);

        // True only while connectTask holds null, so the user, password and domain inputs lock for
        // the length of a connection attempt.
        final Value<Boolean> notConnecting        = Expression.isNull(connectTask);
        // The user holder starts from the saved user name; edits go to this holder, and the
        // preference is only rewritten in ConnectCommand.succeeded.
        final MutableValue<String>  user          = ValueHolder.create(logonPreferences.getProperty(
                                                        LogonPreferences.USER_NAME).getValue());
        userField                                 = TextField.create(user, notConnecting);
        password                                  = PasswordHolder.create();
        passwordField                             = PasswordField.create(password, notConnecting);
        final MutableValue<String>  domain        = ValueHolder.create(logonPreferences.getProperty(
                                                        LogonPreferences.DOMAIN_URL).getValue());
        // The combo edits the domain holder and is given the preferences' domain MRU list property
        // as well, with the same enablement as the other inputs.
        domainCombo                               = ComboComponent.create(domain,
                                                        logonPreferences.getProperty(LogonPreferences.DOMAIN_MRU_LIST),
                                                            notConnecting);
        // Reads the STATUS property of whichever task connectTask holds, so the label follows the
        // running task and changes when the holder is set or cleared.
        statusLabel                               = TextLabel.create(RXMsgString.create(connectTask.getProperty(BackgroundTask.STATUS)));
        // Last connection failure shown in errorLabel, or null when there is none.
        final ValueHolder<RXMsg>    error         = ValueHolder.create(RXMsg.class);
        errorLabel                                = TextLabel.create(RXMsgString.create(error));
        connectCommand = new ConnectCommand<DomainModelType>(domainVersionListener, model,
                                                        domain,
                                                        user,
                                                        password,
                                                        connectTask,
                                                        error,
                                                        logonPreferences,
                                                        exitCommand);

        this.closeCommand = closeCommand;
        // Exit is offered only while no connect task is held; ConnectCommand receives the
        // undecorated exitCommand, so its failure path can exit without this condition.
        this.exitCommand  = new VoidCommandDecorator(exitCommand, Expression.isNull(connectTask));

        // Any change to domain, user or password clears the error, so a failure message disappears
        // once the input it refers to is edited.
        final PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                error.setValue(null);
            }
        };
        domain.addValueChangeListener(listener);
        user.addValueChangeListener(listener);
        password.addValueChangeListener(listener);

    }

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public Bean<? extends BasicPreferences> getPreferences() {
        return preferences;
    }

    public TextField getUserField() {
        return userField;
    }

    public PasswordField getPasswordField() {
        return passwordField;
    }

    public ComboComponent<String> getDomainCombo() {
        return domainCombo;
    }

    public TextLabel getStatusLabel() {
        return statusLabel;
    }

    public TextLabel getErrorLabel() {
        return errorLabel;
    }

    public Command<? extends BackgroundTask> getConnectCommand() {
        return connectCommand;
    }

    @Override
    public Command<?> getCloseCommand() {
        return closeCommand;
    }

    public Command<Void> getExitCommand() {
        return exitCommand;
    }

    @Override
    public void dispose() {
        // Clears the password holder when the dialog is disposed.
        password.clear();
    }

    /**
     * Runs the domain connection as a background task and reports its outcome back into the
     * dialog's shared holders: connectTask, error and the logon preferences.
     */
    private static class ConnectCommand<ModelType extends PrimaryDomainModel>
        extends BackgroundTaskCommand<ModelType> {
        private final DomainVersionListener           domainVersionListener;
        private final Bean<DomainLinkedAppModel<ModelType>> model;
        private final Value<String>                   domain;
        private final Value<String>                   user;
        private final PasswordValue                   password;
        private final MutableBean<BackgroundTask>           connectTask;
        private final MutableValue<RXMsg>             error;
        private final Bean<LogonPreferences>          preferences;
        private final Command<Void>                   exitCommand;

        private ConnectCommand(final DomainVersionListener            domainVersionListener,
                               final Bean<DomainLinkedAppModel<ModelType>> model,
                               final Value<String>                    domain,
                               final Value<String>                    user,
                               final PasswordValue                    password,
                               final MutableBean<BackgroundTask>            connectTask,
                               final MutableValue<RXMsg>              error,
                               final Bean<LogonPreferences>           preferences,
                               final Command<Void>                    exitCommand) {
            // Enabled only when a model is present, no task is held, and domain and user are
            // non-empty; an empty password does not block connecting.
            super(Expression.and(Expression.isNotNull(model),
                                 Expression.isNull(connectTask),
                                 Expression.isNotEmptyString(domain),
                                 Expression.isNotEmptyString(user)));
            this.domainVersionListener = domainVersionListener;
            this.model                 = model;
            this.domain                = domain;
            this.user                  = user;
            this.password              = password;
            this.connectTask           = connectTask;
            this.error                 = error;
            this.preferences           = preferences;
            this.exitCommand           = exitCommand;
        }

        @Override
        protected BackgroundTask<ModelType> executeImpl() {
            final BackgroundTask<ModelType> task =
                    model.getValue().connectToDomain(new UserPrompter() {
                @Override
                public PromptResult prompt(final UserPrompt prompt) {
                    if (prompt instanceof DomainLogonPrompt) {
                        final DomainLogonPrompt logonPrompt = (DomainLogonPrompt)prompt;
                        logonPrompt.setDomainURL   (domain.getValue());
                        logonPrompt.setUserName    (user.getValue());
                        logonPrompt.setPassword    (password.getValue());
                        logonPrompt.setResult      (PromptResult.OK);
                        return logonPrompt.getResult();
                    }
                    throw new IllegalArgumentException("Unexpected prompt: " + prompt);
                }
            });
            // Storing the task locks the inputs, disables connect and exit, and binds the status
            // label; done clears it again.
            connectTask.setValue(task);
            return task;
        }

        @Override
        protected void succeeded(final ModelType result) {
            // Preferences are only updated when a LogonPreferences bean is present; the version
            // listener is notified either way.
            final LogonPreferences prefs = preferences.getValue();
            if (prefs != null) {
                final MruList list = prefs.getDomainMruList();
                // The domain is trimmed before it is saved, so "  host  " is recorded in the MRU
                // list and as the domain URL as "host"; the user name is saved as typed.
                final String  url  = domain.getValue().trim();
                list.useItem(url);
                prefs.setUserName(user.getValue());
                prefs.setDomainUrl(url);
            }
            domainVersionListener.notifyVersionMatch();
        }

        @Override
        protected void failed(final RXError error) {
            final boolean exit;
            if (error instanceof VersionMismatchError) {
                exit = isVersionRetry(((VersionMismatchError)error).getRemoteVersion());
            } else if (error instanceof DomainConnectionError) {
                // A connection error carries no remote version, so the listener is asked with
                // null.
                exit = isVersionRetry(null);
            } else {
                exit = false;
            }
            // The error is always shown, and the exit command runs only when the listener returned
            // true.
            this.error.setValue(error);
            if (exit) {
                exitCommand.execute();
            }
        }

        private boolean isVersionRetry(@Nullable final String domainVersion) {
            // Builds credentials from the current field values so the listener can use them for a
            // retry.
            final PasswordCredentials credentials = new PasswordCredentials(
                domain.getValue(),
                user.getValue(),
                SensitiveCharSequence.getChars(password.getValue()));
            try {
                return domainVersionListener.notifyVersionMismatch(credentials, domainVersion);
            } finally {
                // Credentials are cleared in finally, so the copied password characters are wiped
                // even if the listener throws.
                credentials.clear();
            }
        }

        @Override
        protected void done(@Nullable final BackgroundTask<ModelType> worker) {
            connectTask.setValue(null);
        }
    }
}
