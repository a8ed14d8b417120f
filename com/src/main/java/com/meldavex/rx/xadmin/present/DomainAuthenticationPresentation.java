/*
 * Builds the bound controls and commands for a domain's authentication settings and its user list,
 * all derived from one domain model bean. The constructor reads the authentication type from the
 * domain definition once as a mutable value for the combo box and once as a read-only value for
 * the commands and dialogs, so a change in the combo re-evaluates every enabling expression built
 * from it. Commands choose between internal and external-provider behaviour: the configure command
 * opens the LDAP, Windows or PAM dialog that matches the type, and the new-user command opens the
 * internal or external user dialog. Every control also depends on the caller's enabled value, and
 * the getters just hand out the objects built here.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xadmin.model.GroupDefinition;
import com.meldavex.rx.xadmin.model.User;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xadmin.model.UsersModel;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xmanager.bind.presentation.BeanListTrashCommand;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.present.app.frame.ChangePasswordDialogComponent;

public class DomainAuthenticationPresentation {
	
	private final Bean<AuthorizationPanePreferences> preferences;
	private final ComboComponent<AuthSystemType> authProviderCombo;
	private final Command<DialogPresentation> configureAuthProviderCommand;
	private final LdapConfigDialogComponent ldapConfigDialog;
	private final WindowsConfigDialogComponent windowsConfigDialog;
	private final PamConfigDialogComponent pamConfigDialog;
	private final TestLogonDialogComponent testLogonDialog;
	private final CheckComponent autoPopulateUsersCheckBox;
	private final ListSelection<User> userSelection;
	private final TableComponent<User> usersTable;
	private final Command<DialogPresentation> newUserCommand;
	private final Command<Void> deleteUserCommand;
	private final NewInternalUserDialogComponent newInternalUserDialog;
	private final NewExternalUserDialogComponent newExternalUserDialog;
	private final ChangePasswordDialogComponent changeUserPasswordDialog;
	
	public DomainAuthenticationPresentation(TaskExecutors executors, Bean<XAdminDomainModel> bean, Bean<AuthorizationPanePreferences> preferences,
			ObservableList<AuthSystemType> authTypesList, Value<Boolean> enabled) {
		
		this.preferences = preferences;
		
		// The domain definition sub-bean is the source of the authentication type, the three
		// provider settings, and the auto-populate flag used below.
		Bean<DomainDefinition> definition = bean.getBeanProperty(XAdminDomainModel.DOMAIN_DEFINITION);
		MutableValue<AuthSystemType> authProvider = definition.getMutableProperty(DomainDefinition.AUTHENTICATION_TYPE);
		authProviderCombo = ComboComponent.create(authProvider, authTypesList, enabled);
		// Each provider dialog edits only its own settings sub-bean of the definition and shares
		// the pane preferences bean with the other dialogs.
		ldapConfigDialog = new LdapConfigDialogComponent(definition.getBeanProperty(DomainDefinition.LDAP_SETTINGS), preferences, enabled);
		windowsConfigDialog = new WindowsConfigDialogComponent(definition.getBeanProperty(DomainDefinition.WINDOWS_SETTINGS), preferences, enabled);
		pamConfigDialog = new PamConfigDialogComponent(definition.getBeanProperty(DomainDefinition.PAM_SETTINGS), preferences, enabled);
		configureAuthProviderCommand = new ConfigureProviderCommand(authProvider, enabled);
		testLogonDialog = new TestLogonDialogComponent(bean, preferences, enabled);
		// Auto-populating users applies only to external providers, so the box is enabled only
		// while the selected type is not Internal.
		autoPopulateUsersCheckBox = CheckComponent.create(definition.getMutableProperty(DomainDefinition.AUTO_POPULATE_USERS),
		        Expression.and(enabled, Expression.notEqual(authProvider, Expression.constant(AuthSystemType.Internal))));
		userSelection = BasicListSelection.create(bean.getProperty(XAdminDomainModel.USERS_MODEL, UsersModel.USER_LIST));
		
		Bean<GroupDefinition> adminGroup = bean.getBeanProperty(XAdminDomainModel.USERS_MODEL, UsersModel.ADMIN_GROUP);
		// The admin group's member list is wrapped as a mutable list so the user row factory can
		// read and change admin membership per row.
		MutableList<ModelReference<UserDefinition>> admins = IndirectMutableList.create(adminGroup.getProperty(GroupDefinition.MEMBERS));
		usersTable = TableComponent.create(UserRowFactory.COLUMNS, new UserRowFactory(admins), userSelection, enabled);
		
		Bean<UsersModel> users = bean.getBeanProperty(XAdminDomainModel.USERS_MODEL);
		Value<ObservableList<User>> userList = users.getProperty(UsersModel.USER_LIST);
		// The selected user bean follows userSelection, so the delete command, both new-user
		// dialogs and the password dialog all act on whatever row the table selects.
		MutableBean<User> selectedUser = MutableBeanHolder.create(User.class, userSelection);
		MutableValue<Integer> selectedUserIndex = userSelection.getSelectedIndex();
		Value<AuthSystemType> authSystem = definition.getProperty(DomainDefinition.AUTHENTICATION_TYPE);
		// Computed once and reused, so the internal-user dialog, the external-user dialog and the
		// password dialog switch together when the type changes; the two new-user dialogs are
		// enabled under opposite conditions.
		Value<Boolean> internalAuthSystem = Expression.equal(authSystem, Expression.constant(AuthSystemType.Internal));
		newUserCommand = new NewUserCommand(authSystem, enabled);
		deleteUserCommand = new DeleteUserCommand(userList, selectedUser, selectedUserIndex, enabled);
		newInternalUserDialog = new NewInternalUserDialogComponent(executors, users,
			preferences, selectedUser,
			Expression.and(enabled, internalAuthSystem));
		newExternalUserDialog = new NewExternalUserDialogComponent(users, preferences, selectedUser,
			Expression.and(enabled, Expression.not(internalAuthSystem)));
        // Passwords can be changed here only for internal authentication and only with a user
        // selected; the dialog size is read from and written back to the pane preferences.
        changeUserPasswordDialog = new ChangePasswordDialogComponent(executors,
                selectedUser.getProperty(User.ID), selectedUser.getProperty(User.NAME),
                bean.getBeanProperty(XAdminDomainModel.USERS_MODEL),
				preferences.getMutableProperty(AuthorizationPanePreferences.CHANGE_USER_PASSWORD_DIALOG_SIZE),
                false, Expression.and(enabled, Expression.isNotNull(selectedUser), internalAuthSystem));
	}

	public Bean<AuthorizationPanePreferences> getPreferences() { return preferences; }
	
	public ComboComponent<AuthSystemType> getAuthProviderCombo() {
		return authProviderCombo;
	}

	public TestLogonDialogComponent getTestLogonDialog() { return testLogonDialog; }
	/**
	 * Delegates to the test-logon dialog's own open command, so no separate command object exists
	 * for testing authentication.
	 */
	public Command<TestLogonPresentation> getTestAuthenticationCommand() { return testLogonDialog.getOpenCommand(); }

	public Command<DialogPresentation> getConfigureAuthProviderCommand() {
		return configureAuthProviderCommand;
	}

	public LdapConfigDialogComponent getLdapConfigDialog() {
		return ldapConfigDialog;
	}

	public WindowsConfigDialogComponent getWindowsConfigDialog() {
		return windowsConfigDialog;
	}

	public PamConfigDialogComponent getPamConfigDialog() {
		return pamConfigDialog;
	}

	public CheckComponent getAutoPopulateUsersCheckBox() { return autoPopulateUsersCheckBox; }

	public TableComponent<User> getUsersTable() { return usersTable; }

	public NewInternalUserDialogComponent getNewInternalUserDialog() { return newInternalUserDialog; }

	public NewExternalUserDialogComponent getNewExternalUserDialog() { return newExternalUserDialog; }

	public Command<DialogPresentation> getNewUserCommand() { return newUserCommand; }

	public Command<Void> getDeleteUserCommand() { return deleteUserCommand; }

    public ChangePasswordDialogComponent getChangeUserPasswordDialog() { return changeUserPasswordDialog; }

    /**
     * Opens the configuration dialog for the current external provider and returns its dialog
     * presentation.
     */
    private class ConfigureProviderCommand extends AbstractResultCommand<DialogPresentation> {
		private final Value<AuthSystemType> authSystemType;
		
		private ConfigureProviderCommand(Value<AuthSystemType> authSystemType, Value<Boolean> enabled) {
			// Disabled while the type is null or Internal, since neither has a configuration
			// dialog to open.
			super(Expression.and(enabled, Expression.isNotNull(authSystemType),
				Expression.notEqual(authSystemType, Expression.constant(AuthSystemType.Internal))));
			
			this.authSystemType = authSystemType;
		}
		
		@Override
		protected DialogPresentation executeImpl() {
			// The type is read when the command runs, not when it was built; any value other than
			// LDAP, Windows or PAM reaches the default branch and throws IllegalStateException.
			switch (authSystemType.getValue()) {
			case LDAP:
				return ldapConfigDialog.getOpenCommand().execute();
			case Windows:
				return windowsConfigDialog.getOpenCommand().execute();
			case PAM:
				return pamConfigDialog.getOpenCommand().execute();
			default:
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Opens the new-user dialog that fits the current authentication type.
	 */
	private class NewUserCommand extends AbstractResultCommand<DialogPresentation> {
		private final Value<AuthSystemType> authSystem;

		private NewUserCommand(Value<AuthSystemType> authSystem, Value<Boolean> enabled) {
			// Requiring a non-null type keeps the equals call in executeImpl from running on null
			// while the command is enabled.
			super(Expression.and(enabled, Expression.isNotNull(authSystem)));
			this.authSystem = authSystem;
		}

		@Override
		protected DialogPresentation executeImpl() {
			// Internal accounts use the internal-user dialog; every other type falls through to
			// the external-user dialog.
			if (authSystem.getValue().equals(AuthSystemType.Internal)) {
				return newInternalUserDialog.getOpenCommand().execute();
			}

			return newExternalUserDialog.getOpenCommand().execute();
		}
	}

	/**
	 * Adds nothing to the base trash command; it only fixes the element type to User and binds the
	 * user list, selection and index.
	 */
	private static class DeleteUserCommand extends BeanListTrashCommand<User> {
		private <ListType extends ObservableList<User>> DeleteUserCommand(Value<ListType> listValue,
				Bean<User> selectedItem, MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
			super(listValue, selectedItem, selectedIndex, enabled);
		}
	}

}
