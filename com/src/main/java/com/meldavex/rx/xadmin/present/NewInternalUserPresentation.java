/*
 * Backs a dialog that creates an internal user and sets its password. The constructor builds a
 * user-name field and two password fields. It wires them into an OK command that shares the
 * dialog's prompt manager, the users model, the selected-user value and a holder for the running
 * password task. OK checks that the passwords match, adds a user definition (or reuses the one
 * added on an earlier attempt), selects that user and starts a background password change; success
 * closes the dialog through the supplied close command. Cancel and close are that same command,
 * and dispose wipes both password holders.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.PasswordHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.domain.PasswordsDoNotMatchError;
import com.meldavex.rx.xadmin.model.User;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xadmin.model.UsersModel;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

public class NewInternalUserPresentation extends AbstractDialogPresentation {
    private final Bean<AuthorizationPanePreferences> preferences;
    private final TextField userNameField;
    private final PasswordHolder password1;
    private final PasswordField password1Field;
    private final PasswordHolder password2;
    private final PasswordField password2Field;
    private final MutableValue<BackgroundTask> changePasswordTask;

    private final Command<BackgroundTask<Void>> okCommand;
    private final Command<Void> cancelCommand;

    public NewInternalUserPresentation(TaskExecutors taskExecutors, Bean<UsersModel> model, Bean<AuthorizationPanePreferences> preferences, MutableValue<User> selectedUser, Command<Void> closeCommand) {
        super(new UserPromptManagerImpl(taskExecutors));
        this.preferences = preferences;
        // The user name lives in a plain holder that starts as an empty string, so OK stays
        // disabled until a name is typed.
        this.userNameField = TextField.create(ValueHolder.<String>create(""));
        this.password1 = PasswordHolder.create();
        this.password1Field = PasswordField.create(password1);
        this.password2 = PasswordHolder.create();
        this.password2Field = PasswordField.create(password2);
        // Holds the password-change task while it runs and null otherwise; OK's enablement
        // requires null here, so a second change cannot start while one is pending.
        this.changePasswordTask = ValueHolder.create(BackgroundTask.class);

        this.okCommand = new OkCommand(getUserPromptManager(), model, userNameField, password1, password2, selectedUser, changePasswordTask, closeCommand);
        this.cancelCommand = closeCommand;
    }

    public Bean<AuthorizationPanePreferences> getPreferences() {
        return preferences;
    }

    public TextField getUserNameField() {
        return userNameField;
    }

    public PasswordField getPassword1Field() {
        return password1Field;
    }

    public PasswordField getPassword2Field() {
        return password2Field;
    }

    public Command<BackgroundTask<Void>> getOkCommand() {
        return okCommand;
    }

    public Command<Void> getCancelCommand() {
        return cancelCommand;
    }

    @Override
    public Command<?> getCloseCommand() {
        return cancelCommand;
    }

    @Override
    public void dispose() {
        // Clears the typed passwords from both holders when the dialog is disposed.
        password1.clear();
        password2.clear();
    }

    /**
     * Remembers the user it created, and the name used, across executions, so a retry after a
     * failed password change does not add a second definition for the same name.
     */
    private static class OkCommand extends BackgroundTaskCommand<Void> {
        private final UserPrompter prompter;
        private final Value<UsersModel> model;
        private final Value<String> userName;
        private final Value<CharSequence> password1;
        private final Value<CharSequence> password2;
        private final MutableValue<User> selectedUser;
        private final MutableValue<BackgroundTask> changePasswordTask;
        private final Command<Void> closeCommand;
        private User createdUser;
        private String createdUserName;

        private OkCommand(UserPrompter prompter, Value<UsersModel> model, Value<String> userName, Value<CharSequence> password1, Value<CharSequence> password2, MutableValue<User> selectedUser, MutableValue<BackgroundTask> changePasswordTask, Command<Void> closeCommand) {
            // Enabled only when a model is present, the name and both passwords are non-empty, and
            // no password task is pending.
            super(Expression.and(Expression.isNotNull(model), Expression.isNotEmptyString(userName), Expression.isNotEmptyString(password1), Expression.isNotEmptyString(password2), Expression.isNull(changePasswordTask)));
            this.prompter = prompter;
            this.model = model;
            this.selectedUser = selectedUser;
            this.userName = userName;
            this.password1 = password1;
            this.password2 = password2;
            this.changePasswordTask = changePasswordTask;
            this.closeCommand = closeCommand;
        }

        @Override
        protected BackgroundTask<Void> executeImpl() {
            // On a mismatch the user is told and null is returned, so no task starts and nothing
            // is added to the model.
            if (!password1.getValue().equals(password2.getValue())) {
                prompter.prompt(new MessagePrompt(new PasswordsDoNotMatchError()));
                return null;
            }

            UsersModel users = model.getValue();
            User user = createdUser;
            // A new definition is made on the first run or when the name was edited since the last
            // run; with the same name, the earlier user is reused.
            if (user == null || !userName.getValue().equals(createdUserName)) {
                UserDefinition definition = users.getUserDefinitionFactory().create(userName.getValue());
                users.getUserDefinitionList().add(definition);
                ObservableList<User> list = users.getUserList();
                // Takes the last element of the user list as the new user, which relies on adding
                // the definition having appended its user at the end.
                user = list.get(list.size() - 1);
                createdUser = user;
                createdUserName = userName.getValue();
            }
            selectedUser.setValue(user);
            ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");
            String workerName = resources.getString("LABEL_CreateUserTask");
            // Passes null as the second argument and the first password as the new one; the label
            // read from the XAdmin bundle names the background worker.
            BackgroundTask<Void> task = users.changePassword(user.getId(), null, password1.getValue(), workerName);
            // Storing the task disables OK until done() sets it back to null.
            changePasswordTask.setValue(task);
            return task;
        }

        @Override
        protected void succeeded(Void result) {
            // Only success closes the dialog; on failure it stays open with the entries kept.
            closeCommand.execute();
        }

        @Override
        protected void failed(RXError error) {
            prompter.prompt(new MessagePrompt(error));
        }

        @Override
        protected void done(@Nullable BackgroundTask<Void> worker) {
            // Clearing the task re-enables OK once the task has finished.
            changePasswordTask.setValue(null);
        }
    }
}
