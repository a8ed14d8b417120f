/*
 * Drives a dialog that checks a user name and password against the connected domain. The
 * constructor wires shared holders: userName and password feed both the input fields and the
 * nested command, testTask marks a check in flight and locks the fields, and testResult feeds the
 * result label. Running the command starts a background worker and clears the old result. When the
 * worker finishes, the command stores a success message or the error and then clears testTask.
 * dispose wipes the typed password.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.PasswordHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.domain.AuthenticationSuccessfulMsg;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xmanager.bind.presentation.RXMsgString;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.worker.TestAuthenticationWorker;

import org.jetbrains.annotations.Nullable;

public class TestLogonPresentation extends AbstractDialogPresentation {

    private final Bean<AuthorizationPanePreferences> preferences;

    private final TextField userNameField;
    /**
     * Kept as a field, not only as a local, so dispose can clear it.
     */
    private final PasswordHolder password;
    private final PasswordField passwordField;

    private final TextLabel resultLabel;

    private final Command<BackgroundTask<Void>> testLogonCommand;
    private final Command<Void> closeCommand;

    public TestLogonPresentation(final Bean<XAdminDomainModel> model,
                                 final Bean<AuthorizationPanePreferences> preferences,
                                 final Command<Void> closeCommand) {
        super(new NullUserPromptManager());
        this.preferences = preferences;

        // Starts as the empty string, so the command stays disabled until a name is typed.
        final MutableValue<String> userName = ValueHolder.create("");
        password = PasswordHolder.create();

        // Non-null only while a check runs; both fields are editable only while it is null, so
        // input can't change mid-check.
        final MutableValue<BackgroundTask> testTask = ValueHolder.create(BackgroundTask.class);
        // Null before the first check and while a check runs; afterwards it holds either the
        // success message or the error.
        final MutableValue<RXMsg> testResult = ValueHolder.create(RXMsg.class);

        userNameField = TextField.create(userName, Expression.isNull(testTask));
        passwordField = PasswordField.create(password, Expression.isNull(testTask));

        // The label text follows testResult through RXMsgString, so each value the command sets
        // shows up in the label.
        resultLabel = TextLabel.create(RXMsgString.create(testResult));

        // Given Expression.TRUE as its own enable flag, so only the connection state and the
        // non-empty inputs gate it.
        testLogonCommand = new TestLogonCommand(model, userName, password, testResult, testTask, Expression.TRUE);

        this.closeCommand = closeCommand;
    }

    public Bean<AuthorizationPanePreferences> getPreferences() {
        return preferences;
    }

    public TextField getUserNameField() {
        return userNameField;
    }

    public PasswordField getPasswordField() {
        return passwordField;
    }

    public TextLabel getResultLabel() {
        return resultLabel;
    }

    public Command<BackgroundTask<Void>> getTestLogonCommand() {
        return testLogonCommand;
    }

    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    @Override
    public void dispose() {
        // Clears the password holder so the typed characters don't stay behind once the dialog is
        // disposed.
        password.clear();
    }

    /**
     * Runs one authentication check as a background task. succeeded and failed record the outcome
     * in testResult, and done resets testTask, which unlocks the fields.
     */
    private static class TestLogonCommand extends BackgroundTaskCommand<Void> {

        private final Bean<XAdminDomainModel> model;
        private final Value<String> userName;
        private final Value<CharSequence> password;
        private final MutableValue<RXMsg> testResult;

        private final MutableValue<BackgroundTask> testTask;

        private TestLogonCommand(final Bean<XAdminDomainModel> model,
                                 final Value<String> userName, final Value<CharSequence> password,
                                 final MutableValue<RXMsg> testResult,
                                 final MutableValue<BackgroundTask> testTask,
                                 final Value<Boolean> enabled) {
            // Enabled only when the outer flag is true, the model state equals CONNECTED, and both
            // inputs are non-empty. For example, a connected model with name "admin" and an empty
            // password stays disabled.
            super(Expression.<Boolean>and(
                    enabled,
                    Expression.equal(model.getProperty(XAdminDomainModel.STATE), Expression.constant(DomainModel.State.CONNECTED)),
                    Expression.isNotEmptyString(userName),
                    Expression.isNotEmptyString(password)));

            this.model = model;

            this.userName = userName;
            this.password = password;

            this.testResult = testResult;
            this.testTask = testTask;
        }

        @Override
        protected BackgroundTask<Void> executeImpl() {
            // Reads the bean at execution time, so the check uses whichever domain model it holds
            // when the command runs.
            final XAdminDomainModel domainModel = model.getValue();

            // Starts the check with the model's executors, editor and admin domain controller,
            // passing the current name and password values.
            final TestAuthenticationWorker worker =
                    TestAuthenticationWorker.execute(domainModel.getExecutors(),
                            domainModel.getEditor(),
                            domainModel.getDomainControllerForAdmin(),
                            userName.getValue(), password.getValue());

            // Set before returning so the fields lock as soon as the worker exists; clearing
            // testResult blanks any earlier result in the label.
            testTask.setValue(worker);
            testResult.setValue(null);

            return worker;
        }

        @Override
        protected void succeeded(final Void result) {
            testResult.setValue(new AuthenticationSuccessfulMsg());
        }

        @Override
        protected void failed(final RXError error) {
            testResult.setValue(error);
        }

        @Override
        protected void done(@Nullable final BackgroundTask<Void> worker) {
            // Clearing testTask makes both input fields editable again.
            testTask.setValue(null);
        }
    }
}
