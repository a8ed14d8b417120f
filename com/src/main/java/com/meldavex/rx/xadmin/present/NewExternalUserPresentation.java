/*
 * Dialog for adding an external user by name alone. The name field starts empty, and OK stays
 * disabled until a users model is present and the name is not empty. OK creates a user definition
 * through the model's factory, adds it to the definition list, selects the last user in the user
 * list and closes the dialog. Cancel and close use the command supplied by the dialog component.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xadmin.model.User;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xadmin.model.UsersModel;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class NewExternalUserPresentation extends AbstractDialogPresentation {

    private final Bean<AuthorizationPanePreferences> preferences;

    private final TextField userNameField;

    private final Command<Void> okCommand;
    private final Command<Void> cancelCommand;

    public NewExternalUserPresentation(Bean<UsersModel> model, Bean<AuthorizationPanePreferences> preferences,
                                       MutableValue<User> selectedUser, Command<Void> closeCommand) {

        super(new NullUserPromptManager());

        this.preferences = preferences;

        // Starts empty, which keeps OK disabled until a name is typed.
        userNameField = TextField.create(ValueHolder.create(""));
        okCommand = new OkCommand(model, selectedUser, userNameField, closeCommand);
        cancelCommand = closeCommand;
    }

    public Bean<AuthorizationPanePreferences> getPreferences() {
        return preferences;
    }

    public TextField getUserNameField() {
        return userNameField;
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
     * Static, so all that it needs comes in through the constructor: model, selection target, name
     * value and close command.
     */
    private static class OkCommand extends AbstractVoidCommand {

        private final Value<UsersModel> model;
        private final MutableValue<User> selectedUser;

        private final Value<String> userName;

        private final Command<Void> closeCommand;

        private OkCommand(Value<UsersModel> model, MutableValue<User> selectedUser, Value<String> userName, Command<Void> closeCommand) {

            // Enabled only when the model bean holds a value and the user name is a non-empty
            // string.
            super(Expression.and(Expression.isNotNull(model), Expression.isNotEmptyString(userName)));

            this.model = model;
            this.selectedUser = selectedUser;
            this.userName = userName;
            this.closeCommand = closeCommand;
        }

        @Override
        protected void executeImpl() {

            UsersModel users = model.getValue();
            // The definition is built from the typed name by the model's own factory.
            UserDefinition definition = users.getUserDefinitionFactory().create(userName.getValue());
            users.getUserDefinitionList().add(definition);

            // Select the user that is now at the end of the user list.

            ObservableList<User> list = users.getUserList();
            // Reads index size minus one; for example, with five users in the list after the add,
            // it takes index 4.
            User user = list.get(list.size() - 1);

            selectedUser.setValue(user);
            // Closes only after the new user is selected.
            closeCommand.execute();

        }

    }

}
