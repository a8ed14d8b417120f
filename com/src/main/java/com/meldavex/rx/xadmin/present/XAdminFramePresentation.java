/*
 * Builds the X-Admin main window's presentation from an XAdminModel bean by deriving the
 * preferences, domain model and domain URL properties, then creating four pane presentations. Each
 * pane is enabled only while connected to the domain and while the shared mode value equals its
 * own AdminModes constant. Four GoToModeCommand instances switch panes by writing that mode value.
 * The preferences, trashcan, logon-properties and password-change dialog components are created
 * once in the constructor and returned by getters. The inherited client, session, XDMCP and
 * launch-group getters delegate to the shared-definition pane, and a connection-state listener
 * prompts the user when the domain connection is lost.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.domain.DomainConnectionLostError;
import com.meldavex.rx.xadmin.model.AdminModes;
import com.meldavex.rx.xadmin.model.UsersModel;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xadmin.model.XAdminModel;
import com.meldavex.rx.xadmin.model.prefs.XAdminPreferences;
import com.meldavex.rx.xadmin.present.preferences.XAdminPreferencesPresentation;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.trash.TrashcanModel;
import com.meldavex.rx.xmanager.present.app.frame.ChangePasswordDialogComponent;
import com.meldavex.rx.xmanager.present.app.frame.ChangePasswordPresentation;
import com.meldavex.rx.xmanager.present.app.frame.LogonPropertiesDialogComponent;
import com.meldavex.rx.xmanager.present.app.frame.LogonPropertiesPresentation;
import com.meldavex.rx.xmanager.present.app.frame.MainFramePresentation;
import com.meldavex.rx.xmanager.present.client.ClientDefinitionPresentation;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupDefinitionPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.present.trash.TrashcanDialogComponent;
import com.meldavex.rx.xmanager.present.trash.TrashcanPresentation;
import com.meldavex.rx.xmanager.present.xdmcp.XDMCPDefinitionPresentation;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Presentation for X-Admin gui
 */
public class XAdminFramePresentation extends MainFramePresentation<XAdminModel> {

    /**
     * Holds the same bean handed to the superclass; only the deprecated getBean reads it.
     */
    private final Bean<XAdminModel> appModel;
    private final Bean<XAdminDomainModel> domainModel;
    private final Bean<XAdminPreferences> preferences;
    /**
     * Bound to the DOMAIN_URL property of the domain model bean, and returned as is by
     * getDomainName.
     */
    private final Value<String> domainName;

    /**
     * Shared selected-pane value. Every pane's enabled expression compares it with that pane's
     * constant, and the go-to commands write to it.
     */
    private final MutableComponent<AdminModes> modeComponent;

    // components
    private final DomainCompositionPresentation domainCompositionPresentation;
    private final DomainStatusPresentation domainStatusPresentation;
    private final SharedDefinitionPresentation sharedDefinitionPresentation;
    private final DomainAuthenticationPresentation domainAuthenticationPresentation;

    // commands to change selected component
    private final Command<Void> goToCompositionCommand;
    private final Command<Void> goToStatusCommand;
    private final Command<Void> goToDefinitionsCommand;
    private final Command<Void> goToAuthenticationCommand;

    private final Command<Void> closeCommand;

    // dialogs
    private final DialogComponent<XAdminPreferencesPresentation> preferencesDialog;
    private final DialogComponent<TrashcanPresentation> trashcanDialog;
    private final DialogComponent<LogonPropertiesPresentation> logonPropertiesDialog;
    private final DialogComponent<ChangePasswordPresentation> changePasswordDialog;

    /**
     * Creates the new main frame presentation
     * @param executors executors for running background tasks
     * @param userPromptManager user prompting facility
     * @param bean xadmin model bean
     * @param closeCommand the command to close the frame
     * @param exitCommand command to exit the application
     */
    public XAdminFramePresentation(TaskExecutors executors, UserPromptManager userPromptManager, Bean<XAdminModel> bean, Command<Void> closeCommand, Command<Void> exitCommand) {
        // The exit command goes to the superclass, while the close command is kept in this class
        // and returned by the getCloseCommand override.
        super(ApplicationType.X_ADMIN, executors, userPromptManager, bean, exitCommand);

        this.appModel = bean;

        // Both beans are derived from the app bean, so later lookups for the panes and dialogs go
        // through these two rather than through the bean directly.
        preferences = bean.getBeanProperty(XAdminModel.PREFERENCES);
        domainModel = bean.getBeanProperty(XAdminModel.DOMAIN_MODEL);
        domainName = domainModel.getProperty(XAdminDomainModel.DOMAIN_URL);
        
        // Starts on DOMAIN_COMPOSITION and is always enabled. For example, once goToStatusCommand
        // stores LOAD_AND_DISTRIBUTION, the composition pane's expression turns false and the
        // status pane's turns true, provided connectedToDomain is true.
        modeComponent = new MutableComponent<AdminModes>(ValueHolder.create(AdminModes.DOMAIN_COMPOSITION), Expression.TRUE);

        // create our components
        domainCompositionPresentation = new DomainCompositionPresentation(getUserPromptManager(), domainModel, Expression.and(connectedToDomain, Expression.equal(modeComponent, Expression.constant(AdminModes.DOMAIN_COMPOSITION))));
        // The status pane gets the session-instance and node models, the users' definition
        // reference list wrapped as an IndirectObservableList, and the preferences.
        domainStatusPresentation = new DomainStatusPresentation(getApplicationType(), getUserPromptManager(),
                                                                domainModel.getBeanProperty(XAdminDomainModel.SESSION_INSTANCES_MODEL),
                                                                domainModel.getBeanProperty(XAdminDomainModel.NODES_MODEL),
                                                                IndirectObservableList.create(domainModel.getProperty(XAdminDomainModel.USERS_MODEL, UsersModel.USER_DEFINITION_REF_LIST)), preferences,
                                                                Expression.and(connectedToDomain, Expression.equal(modeComponent, Expression.constant(AdminModes.LOAD_AND_DISTRIBUTION))));

        // This pane also receives the executors and the whole app bean. Its sub-presentations back
        // the client, session, XDMCP and launch-group overrides further down.
        sharedDefinitionPresentation = new SharedDefinitionPresentation(executors, getUserPromptManager(), domainModel, preferences, bean, Expression.and(connectedToDomain, Expression.equal(modeComponent, Expression.constant(AdminModes.SHARED_DEFINITIONS))));
        // Gets the auth-pane preferences and the supported authentication types as a list, and is
        // enabled only in USER_ACCOUNTS mode while connected.
        domainAuthenticationPresentation =
                new DomainAuthenticationPresentation(executors, domainModel, preferences.getBeanProperty(XAdminPreferences.AUTH_PANE_PREFERENCES),
                                                     IndirectObservableList.create(domainModel.getProperty(XAdminDomainModel.SUPPORTED_AUTH_TYPES)),
                                                     Expression.and(connectedToDomain, Expression.equal(modeComponent, Expression.constant(AdminModes.USER_ACCOUNTS))));

        //create the command to change component
        Value<Boolean> notRecoveryMode = Expression.not(recoveryMode);
        // recoveryMode comes from the superclass. The composition, status and definitions commands
        // are enabled only outside recovery mode.
        goToCompositionCommand = new GoToModeCommand(AdminModes.DOMAIN_COMPOSITION, modeComponent, notRecoveryMode);
        goToStatusCommand = new GoToModeCommand(AdminModes.LOAD_AND_DISTRIBUTION, modeComponent, notRecoveryMode);
        goToDefinitionsCommand = new GoToModeCommand(AdminModes.SHARED_DEFINITIONS, modeComponent, notRecoveryMode);
        // Uses Expression.TRUE, so this command stays enabled in recovery mode, although its pane
        // still requires connectedToDomain.
        goToAuthenticationCommand = new GoToModeCommand(AdminModes.USER_ACCOUNTS, modeComponent, Expression.TRUE);

        // Returned by getCloseCommand; XAdminFrameTopic passes its own close command here.
        this.closeCommand = closeCommand;

        // create preferences dialog component
        preferencesDialog = XAdminPreferencesPresentation.getDialogComponent(preferences, Expression.TRUE);

        // create trashcan dialog component
        Bean<TrashcanModel> trashcanModel = bean.getBeanProperty(XAdminModel.DOMAIN_MODEL, XAdminDomainModel.TRASHCAN_MODEL);
        // The trashcan model is reached through the two-step path DOMAIN_MODEL then TRASHCAN_MODEL
        // on the app bean. The dialog is enabled only while connected to the domain.
        trashcanDialog = new TrashcanDialogComponent(executors, trashcanModel, preferences, connectedToDomain);

        // create LogonPropertiesDialogComponent
        logonPropertiesDialog = new LogonPropertiesDialogComponent(bean, preferences, connectedToDomain);

        // create ChangePasswordDialogComponent
        final Bean<UsersModel> users = domainModel.getBeanProperty(XManagerDomainModel.USERS_MODEL);
        // The dialog size is taken as a mutable preferences property, so the dialog component
        // receives the stored value rather than a fixed one.
        final MutableValue<Dimension> changePasswordDialogSize = preferences.getMutableProperty(BasicPreferences.DOMAIN_PASSWORD_CHANGE_DIALOG_SIZE);
        // userId, userName and internalAuthSystem come from the superclass. The dialog is enabled
        // only while connected and while internalAuthSystem is true.
        changePasswordDialog = new ChangePasswordDialogComponent(executors, userId, userName, users, changePasswordDialogSize, true, Expression.and(connectedToDomain, internalAuthSystem));

        // notify the user when the domain connection is lost
        bean.addPropertyChangeListener(DomainLinkedAppModel.CONNECTION_STATE.getName(),
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // An identity check is enough for an enum constant, and every other
                    // connection-state change is ignored.
                    if (evt.getNewValue() == DomainLinkedAppModel.ConnectionState.CONNECTION_LOST) {
                        // Shown through the same prompt manager that the panes receive.
                        getUserPromptManager().prompt(new MessagePrompt(new DomainConnectionLostError()));
                    }
                }
            }
        );
    }

    /**
     * @deprecated
     * @return the bean
     */
    @Deprecated
    public XAdminModel getBean() {
        // Unwraps the bean's current value, so callers get a plain model object rather than an
        // observable bean.
        return appModel.getValue();
    }

    /**
     * @return the domain name
     */
    public Value<String> getDomainName() {
        return domainName;
    }

    /**
     * @return preferences bean
     */
    public Bean<XAdminPreferences> getPreferences() {
        return preferences;
    }

    /**
     * @return the close command
     */
    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    /**
     * @return preferences dialog
     */
    public DialogComponent<XAdminPreferencesPresentation> getPreferencesDialog() {
        return preferencesDialog;
    }

	/**
	 * @return the password dialog component
	 */
	public DialogComponent<ChangePasswordPresentation> getChangePasswordDialog() {
		return changePasswordDialog;
	}

	/**
	 * @return the logon properties dialog component
	 */
	public DialogComponent<LogonPropertiesPresentation> getLogonPropertiesDialog() {
		return logonPropertiesDialog;
	}

	/**
	 * @return the trashcan dialog
	 */
	public DialogComponent<TrashcanPresentation> getTrashcanDialog() {
		return trashcanDialog;
	}

    /**
     * @return the mode component
     */
    public MutableComponent<AdminModes> getModeComponent() {
        // The view can bind to this object directly; it is the same value that the go-to commands
        // set.
        return modeComponent;
    }

    /**
     * @return the domain composition presentation
     */
    public DomainCompositionPresentation getDomainCompositionPresentation() {
        return domainCompositionPresentation;
    }

    /**
     * @return the domain status presentation
     */
    public DomainStatusPresentation getDomainStatusPresentation() {
        return domainStatusPresentation;
    }

    /**
     * @return the shared definition presentation
     */
    public SharedDefinitionPresentation getSharedDefinitionPresentation() {
        return sharedDefinitionPresentation;
    }

    /**
     * @return the domain authentication presentation
     */
    public DomainAuthenticationPresentation getDomainAuthenticationPresentation() {
        return domainAuthenticationPresentation;
    }

    /**
     * @return the command to change mode
     */
    public Command<Void> getGoToCompositionCommand() {
        return goToCompositionCommand;
    }

    /**
     * @return the command to change mode
     */
    public Command<Void> getGoToDefinitionsCommand() {
        return goToDefinitionsCommand;
    }


    /**
     * @return the command to change mode
     */
    public Command<Void> getGoToStatusCommand() {
        return goToStatusCommand;
    }

    /**
     * @return the command to change mode
     */
    public Command<Void> getGoToAuthenticationCommand() {
        return goToAuthenticationCommand;
    }

    /**
     * This override and the seven after it forward to the shared-definition pane, so the
     * superclass sees that pane's sub-presentations as the frame's own.
     */
    @Override
    public ClientDefinitionPresentation getClientDefinitionPresentation() {
        return getSharedDefinitionPresentation().getClientDefinitionPresentation();
    }

    @Override
    public ClientTreePresentation getClientTreePresentation() {
        return getSharedDefinitionPresentation().getClientTreePresentation();
    }

    @Override
    public SimpleSessionDefinitionPresentation getSessionDefinitionPresentation() {
        return getSharedDefinitionPresentation().getSessionDefinitionPresentation();
    }

    @Override
    public MySessionsTreePresentation getSessionsTreePresentation() {
        return getSharedDefinitionPresentation().getMySessionsTreePresentation();
    }

    @Override
    public XDMCPDefinitionPresentation getXdmcpDefinitionPresentation() {
        return getSharedDefinitionPresentation().getXdmcpDefinitionPresentation();
    }

    @Override
    public XDMCPTreePresentation getXdmcpTreePresentation() {
        return getSharedDefinitionPresentation().getXdmcpTreePresentation();
    }

    @Override
    public LaunchGroupDefinitionPresentation getLaunchGroupDefinitionPresentation() {
        return getSharedDefinitionPresentation().getLaunchGroupDefinitionPresentation();
    }

    @Override
    public LaunchGroupTreePresentation getLaunchGroupTreePresentation() {
        return getSharedDefinitionPresentation().getLaunchGroupTreePresentation();
    }

    /**
     * Pairs one fixed target mode with the shared mode value; the enabled expression goes to
     * AbstractVoidCommand.
     */
    private  static class GoToModeCommand extends AbstractVoidCommand {

        private final AdminModes mode;
        private final MutableValue<AdminModes> selectedMode;

        private GoToModeCommand(AdminModes mode, MutableValue<AdminModes> selectedMode, Value<Boolean> enabled) {
            super(enabled);
            this.mode = mode;
            this.selectedMode = selectedMode;
        }

        @Override
        protected void executeImpl() {
            // Storing the mode re-evaluates each pane's enabled expression, because those
            // expressions compare this value with their own constants.
            selectedMode.setValue(mode);
        }
    }

}
