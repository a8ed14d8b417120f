/*
 * Base presentation for the main application frame over a domain-linked app model. Its constructor
 * derives bound values from the model bean once: connection, domain URL, user, FIPS, trash size,
 * recovery mode and internal authentication. It also owns the task list, the tool-tip check box
 * and the logoff command. The check box pushes each change into the global HelpTipManager. Logoff
 * asks the domain model to confirm before disconnecting. Subclasses supply the client, session,
 * XDMCP and launch group tree and definition presentations.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.trash.TrashcanModel;
import com.meldavex.rx.xmanager.present.client.ClientDefinitionPresentation;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupDefinitionPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentationManager;
import com.meldavex.rx.xmanager.present.task.TaskListPresentation;
import com.meldavex.rx.xmanager.present.xdmcp.XDMCPDefinitionPresentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

public abstract class MainFramePresentation<AppModelType extends DomainLinkedAppModel> extends AbstractDialogPresentation {
    private final ApplicationType applicationType;
    private final TaskExecutors executors;
    private final TaskDialogPresentationManager taskDialogPresentationManager;
    private final TaskListPresentation taskListPresentation;
    private final Bean<AppModelType> appModel;
    /**
     * Root for the domain definition, trash, subject, URL and user bindings below; taken from the
     * app model's DOMAIN_MODEL property.
     */
    private final Bean<PrimaryDomainModel> domainModel;
    /**
     * Protected, like the values below, so subclasses can build further expressions on them.
     */
    protected final Bean<DomainDefinition> domainDefinition;
    protected final Value<Integer> trashSize;
    protected final Value<Boolean> recoveryMode;

    protected final Value<Boolean> connectedToDomain;
    protected final Value<Boolean> internalAuthSystem;
    protected final Value<String> domainURL;
    protected final Value<String> userName;
    protected final Value<UUID> userId;
    protected final Value<Boolean> fips;

    private final CheckComponent showToolTipsCheckBox;
    private final Command<BackgroundTask> logoffCommand;
    private final Command<Void> exitCommand;

    public MainFramePresentation(ApplicationType applicationType, TaskExecutors executors, UserPromptManager userPromptManager, Bean<AppModelType> appModel, Command<Void> exitCommand) {
        super(userPromptManager);
        this.applicationType = applicationType;

        this.executors = executors;
        this.appModel = appModel;
        this.domainModel = appModel.getBeanProperty(DomainLinkedAppModel.DOMAIN_MODEL);
        this.domainDefinition = domainModel.getBeanProperty(PrimaryDomainModel.DOMAIN_DEFINITION);

        // Size of the trash list inside the domain's trashcan model.
        this.trashSize = Expression.size(domainModel.getProperty(PrimaryDomainModel.TRASHCAN_MODEL, TrashcanModel.TRASH_LIST));
        // True only when the domain subject carries the recovery user principal; see RecoveryMode.
        this.recoveryMode = CompositeValue.create(new RecoveryMode(domainModel.getProperty(DomainModel.SUBJECT)));

        // Shared with the task list so that task dialogs opened from the list are tracked by the
        // one manager exposed through the getter.
        taskDialogPresentationManager = new TaskDialogPresentationManager();
        taskListPresentation = new TaskListPresentation(appModel.getBeanProperty(DomainLinkedAppModel.BACKGROUND_TASKS_MODEL), taskDialogPresentationManager);


        this.connectedToDomain = appModel.getProperty(DomainLinkedAppModel.CONNECTED_TO_DOMAIN);

        // True when the domain definition's authentication type equals AuthSystemType.Internal.
        internalAuthSystem = Expression.equal(domainDefinition.getProperty(DomainDefinition.AUTHENTICATION_TYPE), Expression.constant(AuthSystemType.Internal));

        domainURL = domainModel.getProperty(DomainModel.DOMAIN_URL);
        userName = domainModel.getProperty(DomainModel.USER_NAME);
        userId = domainModel.getProperty(DomainModel.USER_ID);
        fips = domainDefinition.getProperty(DomainDefinition.FIPS);

        Bean<BasicPreferences> preferences = appModel.getBeanProperty(DomainLinkedAppModel.PREFERENCES);

        // Bound to the mutable SHOW_TOOL_TIPS preference, so toggling the box writes the
        // preference.
        showToolTipsCheckBox = CheckComponent.create(preferences.getMutableProperty(BasicPreferences.SHOW_TOOL_TIPS));
        getShowToolTipsCheckBox().addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A null new value counts as false.
                boolean showTips = Boolean.TRUE.equals(evt.getNewValue());
                // HelpTipManager is a process-wide singleton; it is only set when its state
                // differs from the new value.
                if (HelpTipManager.getInstance().isEnabled() != showTips)
                    HelpTipManager.getInstance().setEnabled(showTips);
            }
        });
        // The listener reacts only to later changes, so the global tip state is synced once here
        // from the current preference value.
        HelpTipManager.getInstance().setEnabled(Boolean.TRUE.equals(showToolTipsCheckBox.getValue()));

        Value<BaseApplicationModel.State> state = appModel.getProperty(DomainLinkedAppModel.STATE);
        // True when state is set and differs from RUNNING; so notRunning is true for a null state
        // or for RUNNING. Example: state RUNNING gives running false and notRunning true.
        Value<Boolean> running = Expression.and(Expression.isNotNull(state), Expression.notEqual(state, Expression.constant(BaseApplicationModel.State.RUNNING)));
        Value<Boolean> notRunning = Expression.not(running);

        Value<DomainLinkedAppModel.ConnectionState> connectionState = appModel.getProperty(DomainLinkedAppModel.CONNECTION_STATE);
        Value<Boolean> connected = Expression.equal(connectionState, Expression.constant(DomainLinkedAppModel.ConnectionState.CONNECTED));

        // Logoff is enabled when notRunning holds and the connection state is CONNECTED; the
        // command adds its own non-null model check.
        logoffCommand = new LogoffCommand(userPromptManager, appModel, Expression.and(notRunning, connected));
        this.exitCommand = exitCommand;
    }

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public TaskExecutors getExecutors() {
        return executors;
    }

    public TaskDialogPresentationManager getTaskDialogPresentationManager() {
        return taskDialogPresentationManager;
    }

    public TaskListPresentation getTaskListPresentation() {
        return this.taskListPresentation;
    }

    public Value<Boolean> getConnectedModel() {
        return connectedToDomain;
    }

    /**
     * A null connection value counts as not connected.
     */
    public boolean isConnected() {
        return Boolean.TRUE.equals(connectedToDomain.getValue());
    }

    public Value<String> getDomainUrl() {
        return domainURL;
    }

    public Value<String> getUserName() {
        return userName;
    }

    public Value<UUID> getUserId() {
        return userId;
    }

    public Value<Boolean> getFips() {
        return fips;
    }

    public Value<Integer> getTrashSize() {
        return trashSize;
    }

    public Value<Boolean> getRecoveryMode() {
        return recoveryMode;
    }

    public CheckComponent getShowToolTipsCheckBox() {
        return showToolTipsCheckBox;
    }

    public abstract ClientDefinitionPresentation getClientDefinitionPresentation();

    public abstract ClientTreePresentation getClientTreePresentation();

    public abstract SimpleSessionDefinitionPresentation getSessionDefinitionPresentation();

    public abstract MySessionsTreePresentation getSessionsTreePresentation();

    public abstract XDMCPDefinitionPresentation getXdmcpDefinitionPresentation();

    public abstract XDMCPTreePresentation getXdmcpTreePresentation();

    public abstract LaunchGroupDefinitionPresentation getLaunchGroupDefinitionPresentation();

    public abstract LaunchGroupTreePresentation getLaunchGroupTreePresentation();

    public Command<BackgroundTask> getLogoffCommand() {
        return logoffCommand;
    }

    public Command<Void> getExitCommand() {
        return exitCommand;
    }

    /**
     * Asks the domain model to confirm disconnection, then disconnects the app model and returns
     * the background task that does the work; it returns null when the user declines.
     */
    private static class LogoffCommand extends AbstractResultCommand<BackgroundTask> {
        private final UserPrompter prompter;
        private final Bean<? extends DomainLinkedAppModel> model;

        private LogoffCommand(UserPrompter prompter, Bean<? extends DomainLinkedAppModel> model, Value<Boolean> enabled) {
            // Requiring a non-null model bean guards the model.getValue() call in executeImpl.
            super(Expression.and(enabled, Expression.isNotNull(model)));
            this.prompter = prompter;
            this.model = model;
        }

        @Override
        @Nullable
        public BackgroundTask executeImpl() {
            DomainLinkedAppModel appModel = model.getValue();
            DomainModel domainModel = appModel.getDomainModel();

            // Without a domain model there is nothing to confirm, so the disconnect goes ahead
            // directly.
            if (domainModel != null) {
                boolean disconnected = domainModel.promptForDisconnect(prompter);

                // The user declined: no task is started and null is the result.
                if (!disconnected) {
                    return null;
                }
            }

            return appModel.disconnectFromDomain();
        }
    }

    /**
     * Composes the subject value into a boolean and is re-evaluated whenever the subject value is
     * read.
     */
    private static class RecoveryMode extends ValueCompositor<Boolean, Subject> {
        private RecoveryMode(Value<Subject> subject) {
            super(subject);
        }

        @Override
        public Boolean getValue() {
            Subject subject = arg.getValue();

            // A null subject gives false; otherwise the result is whether its principal set
            // contains RxUserPrincipal.RECOVERY_USER_PRINCIPAL.
            return (subject != null) && subject.getPrincipals().contains(RxUserPrincipal.RECOVERY_USER_PRINCIPAL);
        }
    }
}
