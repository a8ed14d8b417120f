/*
 * Builds the editing form for a single client definition. Each field, combo and check component is
 * bound to a property of the ClientDefinition bean, and all of them share one "editable"
 * expression derived from the bean's read-only flag. Combo choices come from the clients model:
 * host type references sorted by name, connection types passed through ConnectionTypeFilter, and
 * session references wrapped in StartWithNullObservableList. The host type currently selected in
 * the definition supplies the default xAuth command, the login command list and the application
 * list. These feed the six per-protocol summary presentations and the application command list
 * presentation. All wiring happens once in the constructor; the getters only hand out the built
 * parts, and focus handling is delegated to BasicNamedDefinitionPresentation.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.StartWithNullObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.list.filtered.FilteredList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.model.list.sorted.SortedBeanList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.ClientsModel;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;
import com.meldavex.rx.xmanager.model.host.HostApplication;
import com.meldavex.rx.xmanager.model.host.HostType;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ModelReferenceNameComparator;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.present.command.BasicNamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.NamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.SelectAndFocusNameStrategy;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsDialogPresentation;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesDialogPresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsDialogComponentBuilder;

import java.util.UUID;

public class ClientDefinitionPresentation implements NamedDefinitionPresentation
{
    /**
     * Exposed as a plain Value rather than a component, so no editor is bound to the id.
     */
    private final Value<UUID> id;
    private final CheckComponent isPublic;
    private final TextField name;
    private final TextField host;
    private final ComboComponent<ModelReference<HostType>> hostTypeCombo;
    private final ComboComponent<ConnectionType> connectionTypeCombo;
    private final RExecSummaryPresentation rexecPresentation;
    private final RshSummaryPresentation rshPresentation;
    private final TelnetSummaryPresentation telnetPresentation;
    private final RLoginSummaryPresentation rloginPresentation;
    private final SSHSummaryPresentation sshPresentation;
    private final LocalExecSummaryPresentation localExecPresentation;
    private final AppCommandListPresentation appCommandListPresentation;
    private final ComboComponent<ModelReference<SessionDefinition>> defaultSessionCombo;
    private final CheckComponent startNewSessionCheckBox;
    private final CheckComponent autoStartCheckBox;

    // Delegates to common NamedDefinitionPresentation interface
    private final NamedDefinitionPresentation namedDefinitionPresentation;

    /**
     * The parameters are used only here to build the final fields. The same bean, executors and
     * preferences are shared by every sub-presentation, so they all edit the one ClientDefinition.
     */
    public ClientDefinitionPresentation(
            ApplicationType applicationType,
            TaskExecutors executors,
            Bean<? extends ClientsModel> clientsModel,
            Bean<ClientDefinition> bean,
            Bean<ClientPanePreferences> preferences,
            Command<TrustedHostsDialogPresentation> editTrustedHostsCommand,
            Command<UserKeySourcesDialogPresentation> editUserKeySourcesCommand,
            SocksProxyConfsDialogComponentBuilder socksProxyDialogBuilder,
            Value<Boolean> admin)
    {
        // Every component built below takes this as its enable condition, so a definition whose
        // READONLY property is true cannot be changed through any of them.
        Value<Boolean> editable = Expression.not(bean.getProperty(ClientDefinition.READONLY));
        id = bean.getProperty(ClientDefinition.ID);
        // The public flag needs both conditions. For example, an editable definition with admin
        // false still shows the check box disabled, while every other field stays enabled.
        isPublic = CheckComponent.create(bean.getMutableProperty(ClientDefinition.PUBLIC), Expression.and(editable, admin));
        name = TextField.create(bean.getMutableProperty(ClientDefinition.NAME), editable);
        host = TextField.create(bean.getMutableProperty(ClientDefinition.HOST), editable);

        // Host type references are read through the model's reference-list property, so the combo
        // shows what that property currently holds.
        ObservableList<ModelReference<HostType>> unsortedHostTypeRefs = IndirectObservableList.create(clientsModel.getProperty(ClientsModel.HOST_TYPE_REF_LIST));
        // Sorting is applied on top of the indirect list with ModelReferenceNameComparator, so the
        // combo lists host types by name whatever order the model keeps.
        ObservableList<ModelReference<HostType>> sortedHostTypeRefs = SortedBeanList.create(unsortedHostTypeRefs, new ModelReferenceNameComparator());
        hostTypeCombo = ComboComponent.create(bean.getMutableProperty(ClientDefinition.HOST_TYPE), sortedHostTypeRefs, editable);

        // The choices start from a new mutable list and are narrowed by ConnectionTypeFilter. The
        // standalone, rweb-edit and FIPS flags are read once here and wrapped as constants, so a
        // later change in any of them is not picked up by this presentation. The definition's
        // current connection type is passed as a live property.
        FilteredList<ConnectionType> allowedConnectionTypes = BasicFilteredList.create(
                MutableArrayList.create(ConnectionType.class, "ClientDefinitionPresentation.allowedConnectionTypes"),
                ConnectionTypeFilter.getInstance(Expression.constant(applicationType.isStandaloneMode()),
                        Expression.constant(applicationType.isRwebEditMode()),
                        Expression.constant(RXSecurity.isFipsMode()),
                        bean.getMutableProperty(ClientDefinition.CONNECTION_TYPE)));
        connectionTypeCombo = ComboComponent.create(
                bean.getMutableProperty(ClientDefinition.CONNECTION_TYPE),
                allowedConnectionTypes,
                editable);

        // A single holder over the definition's command list is shared by all six connection
        // dialogs and by the command list presentation, so edits made in one place show in the
        // others.
        Bean<ApplicationCommandList> appCommandList = BeanHolder.create(ApplicationCommandList.class, bean.getBeanProperty(ClientDefinition.COMMAND_LIST));

        // xAuth command is used by several commands
        Bean<HostType> selectedHostType = HostTypeForId.getInstance(IndirectObservableList.create(clientsModel.getProperty(ClientsModel.HOST_TYPE_LIST)),
                bean.getProperty(ClientDefinition.HOST_TYPE, NamedReference.ID));
        // The applications of the selected host type are given only to the command list
        // presentation at the end of the constructor.
        ObservableList<HostApplication> applications = IndirectObservableList.create(selectedHostType.getProperty(HostType.APPLICATIONS));

        // Only the telnet and rlogin dialogs receive the login command list; the xAuth default on
        // the next line goes to all six dialogs.
        Value<LoginCommandList> defaultLoginCommandList = selectedHostType.getProperty(HostType.LOGIN_COMMAND_LIST);
        Value<String> defaultXAuthCommand = selectedHostType.getProperty(HostType.XAUTH_COMMAND);

        // Each protocol follows the same pattern: the summary and its dialog component are bound
        // to the same settings sub-bean, so whatever the dialog edits is what the summary shows.
        // The last dialog argument is always the constant true expression.
        rexecPresentation = new RExecSummaryPresentation(
                bean.getBeanProperty(ClientDefinition.REXEC_SETTINGS),
                editable,
                new RExecConnectionDialogComponent(
                        executors,
                        bean.getBeanProperty(ClientDefinition.REXEC_SETTINGS),
                        editable,
                        appCommandList,
                        preferences,
                        defaultXAuthCommand,
                        Expression.TRUE));
        rshPresentation = new RshSummaryPresentation(
                bean.getBeanProperty(ClientDefinition.RSH_SETTINGS),
                editable,
                new RshConnectionDialogComponent(
                        executors,
                        bean.getBeanProperty(ClientDefinition.RSH_SETTINGS),
                        editable,
                        appCommandList,
                        preferences,
                        defaultXAuthCommand,
                        Expression.TRUE));
        telnetPresentation = new TelnetSummaryPresentation(
                bean.getBeanProperty(ClientDefinition.TELNET_SETTINGS),
                editable,
                new TelnetConnectionDialogComponent(
                        executors,
                        bean.getBeanProperty(ClientDefinition.TELNET_SETTINGS),
                        editable,
                        appCommandList,
                        preferences,
                        defaultXAuthCommand,
                        defaultLoginCommandList,
                        Expression.TRUE));
        rloginPresentation = new RLoginSummaryPresentation(
                bean.getBeanProperty(ClientDefinition.RLOGIN_SETTINGS),
                editable,
                new RLoginConnectionDialogComponent(
                        executors,
                        bean.getBeanProperty(ClientDefinition.RLOGIN_SETTINGS),
                        editable,
                        appCommandList,
                        preferences,
                        defaultXAuthCommand,
                        defaultLoginCommandList,
                        Expression.TRUE));
        // SSH is the only dialog that also receives the application type, the clients model, the
        // trusted-hosts and user-key-source commands, and the SOCKS proxy dialog builder.
        sshPresentation = new SSHSummaryPresentation(
                bean.getBeanProperty(ClientDefinition.SSH_SETTINGS),
                editable,
                new SSHConnectionDialogComponent(
                        applicationType,
                        executors,
                        clientsModel,
                        bean.getBeanProperty(ClientDefinition.SSH_SETTINGS),
                        editable,
                        appCommandList,
                        preferences,
                        editTrustedHostsCommand,
                        editUserKeySourcesCommand,
                        socksProxyDialogBuilder,
                        defaultXAuthCommand,
                        Expression.TRUE));
        localExecPresentation = new LocalExecSummaryPresentation(
                bean.getBeanProperty(ClientDefinition.LOCAL_EXEC_SETTINGS),
                editable,
                new LocalExecConnectionDialogComponent(
                        executors,
                        bean.getBeanProperty(ClientDefinition.LOCAL_EXEC_SETTINGS),
                        editable,
                        appCommandList,
                        preferences,
                        defaultXAuthCommand,
                        Expression.TRUE));
        // Derived from the connection type property, so the command list can change which commands
        // it offers when the user picks another connection type.
        Value<Boolean> showInteractiveCommands = ShowInteractiveCommands.getInstance(bean.getMutableProperty(ClientDefinition.CONNECTION_TYPE));
        appCommandListPresentation = new AppCommandListPresentation(
                appCommandList,
                showInteractiveCommands,
                Expression.TRUE,
                editable,
                preferences,
                applications);

        // Session references are read indirectly from the clients model and wrapped in
        // StartWithNullObservableList before they are handed to the default-session combo.
        ObservableList<ModelReference<SessionDefinition>> sessionDefinitionRefs = new StartWithNullObservableList<SessionDefinition>(IndirectObservableList.create(clientsModel.getProperty(ClientsModel.SESSION_DEFINITION_REF_LIST)));
        defaultSessionCombo = ComboComponent.create(bean.getMutableProperty(ClientDefinition.DEFAULT_SESSION), sessionDefinitionRefs, editable);

        startNewSessionCheckBox = CheckComponent.create(bean.getMutableProperty(ClientDefinition.START_NEW_SESSION), editable);
        autoStartCheckBox = CheckComponent.create(bean.getMutableProperty(ClientDefinition.AUTO_START), editable);

        // Built from the name field, so the focus strategy exposed at the end of the class works
        // on this presentation's name editor.
        namedDefinitionPresentation = new BasicNamedDefinitionPresentation(name);
    }

    /**
     * Definition id property.
     * <p>
     * This id can not be edited by the user.
     */
    public Value<UUID> getClientId()
    {
        return id;
    }

    /**
     * Public flag property.
     */
    public CheckComponent getPublic()
    {
        // Enabled only when the definition is editable and the admin value is true.
        return isPublic;
    }

    /**
     * Name property.
     */
    public TextField getName()
    {
        return name;
    }

    /**
     * Host name property.
     */
    public TextField getHost()
    {
        return host;
    }

    /**
     * Host type combo component.
     */
    public ComboComponent<ModelReference<HostType>> getHostTypeCombo()
    {
        return hostTypeCombo;
    }

    /**
     * Connection type combo component.
     */
    public ComboComponent<ConnectionType> getConnectionTypeCombo()
    {
        // Only offers the entries left after ConnectionTypeFilter has been applied.
        return connectionTypeCombo;
    }

    /**
     * REXEC summary component.
     */
    public RExecSummaryPresentation getRexecPresentation()
    {
        return rexecPresentation;
    }

    /**
     * RSH summary component.
     */
    public RshSummaryPresentation getRshPresentation()
    {
        return rshPresentation;
    }

    /**
     * TELNET summary component.
     */
    public TelnetSummaryPresentation getTelnetPresentation()
    {
        return telnetPresentation;
    }

    /**
     * RLOGIN summary component.
     */
    public RLoginSummaryPresentation getRloginPresentation()
    {
        return rloginPresentation;
    }

    /**
     * SSH summary component.
     */
    public SSHSummaryPresentation getSshPresentation()
    {
        return sshPresentation;
    }

    /**
     * LOCALEXEC summary component.
     */
    public LocalExecSummaryPresentation getLocalExecPresentation()
    {
        return localExecPresentation;
    }

    /**
     * Application command list presentation.
     */
    public AppCommandListPresentation getAppCommandListPresentation()
    {
        return appCommandListPresentation;
    }

    /**
     * Default session combo component.
     */
    public ComboComponent<ModelReference<SessionDefinition>> getDefaultSessionCombo()
    {
        return defaultSessionCombo;
    }

    /**
     * Start new session check component.
     */
    public CheckComponent getStartNewSessionCheckBox()
    {
        return startNewSessionCheckBox;
    }

    /**
     * Auto start check component.
     */
    public CheckComponent getAutoStartCheckBox()
    {
        return autoStartCheckBox;
    }


    // Delegate to BasicNamedDefinitionPresentation
    @Override
    public SelectAndFocusNameStrategy getFocusNameStrategy()
    {
        // ClientTreePresentation passes this presentation to its new and clone commands, which can
        // reach this strategy through it.
        return namedDefinitionPresentation.getFocusNameStrategy();
    }
}
