/*
 * Builds the presentation layer behind the X manager main window from one application model bean.
 * It reads the domain model and the preferences from that bean, then creates the settings dialogs,
 * four definition trees plus a shared-session list, and an editor presentation for each definition
 * kind. All tree and list selections feed one DefinitionSelection. The editor presentations, the
 * choice of which editor to show and every generic command are then computed from the runtime type
 * of the selected object. The constructor must run in its written order: the selection exists
 * before the beans cast from it, the editors before the trees that take them, and the trees before
 * their selections are registered and their commands combined. Closing the window unregisters the
 * selection before handing off to the supplied close command.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.CommandValue;
import com.meldavex.rx.bind.presentation.command.IndirectCommand;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.expression.InstanceOfCompositor;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xadmin.model.PkiConfiguration;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xadmin.model.UsersModel;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.IdentifiableBean;
import com.meldavex.rx.xmanager.model.app.XManagerModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.ClientsModel;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.model.color.ColorSchemesModel;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.font.FontCollectionsModel;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMapsModel;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupsModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.BuildFontsDirPreferences;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;
import com.meldavex.rx.xmanager.model.prefs.DefinitionExportPreferences;
import com.meldavex.rx.xmanager.model.prefs.DefinitionImportPreferences;
import com.meldavex.rx.xmanager.model.prefs.FontPreferences;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.model.prefs.LaunchGroupPanePreferences;
import com.meldavex.rx.xmanager.model.prefs.SessionPanePreferences;
import com.meldavex.rx.xmanager.model.prefs.SessionStatusPreferences;
import com.meldavex.rx.xmanager.model.prefs.SocksProxyPreferences;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyConfsModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.MySessionsModel2;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionInstanceNode;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;
import com.meldavex.rx.xmanager.model.trash.TrashcanModel;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPConnectionsModel;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;
import com.meldavex.rx.xmanager.present.client.ClientDefinitionPresentation;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.present.client.StartClientViaExecDialogPresentation;
import com.meldavex.rx.xmanager.present.client.StartClientViaShellDialogPresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.present.color.ColorDialogPresentation;
import com.meldavex.rx.xmanager.present.color.ColorSchemesDialogComponent;
import com.meldavex.rx.xmanager.present.font.FontCollectionsDialogComponent;
import com.meldavex.rx.xmanager.present.font.FontDialogPresentation;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsDialogComponent;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsDialogPresentation;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsDialogComponent;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsDialogPresentation;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesDialogComponent;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesDialogPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupDefinitionPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.preferences.XManagerPreferencesPresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsDialogComponentBuilder;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsPresentation;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;
import com.meldavex.rx.xmanager.present.session.RunningSessionPresentation;
import com.meldavex.rx.xmanager.present.session.SharedSessionsPresentation;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;
import com.meldavex.rx.xmanager.present.transfer.ExportDefinitionsDialogComponent;
import com.meldavex.rx.xmanager.present.transfer.ImportDefinitionsDialogComponent;
import com.meldavex.rx.xmanager.present.transfer.InputTransferPresentation;
import com.meldavex.rx.xmanager.present.transfer.OutputTransferPresentation;
import com.meldavex.rx.xmanager.present.trash.TrashcanDialogComponent;
import com.meldavex.rx.xmanager.present.trash.TrashcanPresentation;
import com.meldavex.rx.xmanager.present.xdmcp.XDMCPDefinitionPresentation;
import com.meldavex.rx.xmanager.worker.StartClientViaExecWorker;
import com.meldavex.rx.xmanager.worker.StartClientViaShellWorker;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract and generic over the concrete model type, so subclasses fix XManagerModelType. Every
 * field is final and assigned once in the constructor, so the wiring below cannot be replaced
 * after construction.
 */
public abstract class XManagerFramePresentation<XManagerModelType extends XManagerModel> extends MainFramePresentation<XManagerModelType> {
    /**
     * The bean given to the constructor. The domain model and preferences are read as properties
     * of it, and getBean returns its current value.
     */
    private final Bean<XManagerModelType> appModel;
    /**
     * Every domain-backed model below is reached through a property of this bean, either wrapped
     * with BeanHolder.create or read with getBeanProperty. Dialogs and trees are therefore bound
     * to property paths rather than to one snapshot of the domain.
     */
    private final Bean<XManagerDomainModel> domainModel;
    /**
     * Preferences bean taken from the application model. Dialog sizes, pane settings and the last
     * selected object are all read or written through its properties.
     */
    private final Bean<XManagerPreferences> preferences;

    /**
     * Stored only so callers can query it through isExecuteOnly. Nothing else in this class reads
     * it.
     */
    private final boolean executeOnly;

    /**
     * Dialogs built in the constructor. Apart from the preferences dialog, each is given the
     * inherited connectedToDomain expression, or the change-password condition that includes it,
     * as one of its inputs.
     */
    private final DialogComponent<XManagerPreferencesPresentation> preferencesDialog;
    private final DialogComponent<ChangePasswordPresentation> changePasswordDialog;
    private final DialogComponent<LogonPropertiesPresentation> logonPropertiesDialog;
    private final DialogComponent<ColorDialogPresentation> colorSchemesDialog;
    private final DialogComponent<KeyboardMapsDialogPresentation> keyboardMapsDialog;
    private final DialogComponent<FontDialogPresentation> fontCollectionsDialog;
    private final DialogComponent<TrustedHostsDialogPresentation> trustedHostsDialog;
    private final DialogComponent<UserKeySourcesDialogPresentation> userKeySourcesDialog;
    private final DialogComponent<SocksProxyConfsPresentation> socksProxyConfsDialog;
    private final DialogComponent<TrashcanPresentation> trashcanDialog;
    private final DialogComponent<OutputTransferPresentation> exportDialog;
    private final DialogComponent<InputTransferPresentation> importDialog;

    /**
     * Trees and editor presentations. Each editor follows the shared selection narrowed to its own
     * node type, and each tree is handed its editor presentation.
     */
    private final ClientTreePresentation clientTreePresentation;
    private final ClientDefinitionPresentation clientDefinitionPresentation;
    private final MySessionsTreePresentation mySessionsTreePresentation;
    private final SimpleSessionDefinitionPresentation sessionDefinitionPresentation;
    private final RunningSessionPresentation sessionInstancePresentation;
    private final SharedSessionsPresentation sharedSessionsPresentation;

    private final XDMCPTreePresentation xdmcpTreePresentation;
    private final XDMCPDefinitionPresentation xdmcpDefinitionPresentation;

    private final LaunchGroupTreePresentation launchGroupTreePresentation;
    private final LaunchGroupDefinitionPresentation launchGroupDefinitionPresentation;

    /**
     * Aggregates selection from every tree and the shared-session list, and remembers the last
     * selected object in preferences. MyCloseCommand unregisters it when the window closes.
     */
    private final DefinitionSelection selection;

    /**
     * Editor kind for the current selection, computed by createSelectionEditor from the selected
     * object's type.
     */
    private final Value<Editor> selectionEditor;

    /**
     * Each generic command below comes from createGenericCommand and picks, from the selected
     * object's type, which tree's or list's command it stands for.
     */
    private final Command<Void> genericDeleteCommand;
    private final Command<Void> genericMoveUpCommand;
    private final Command<Void> genericMoveDownCommand;
    /**
     * Kept with the IndirectCommand type that createGenericCommand returns. The other generic
     * commands are stored under the wider Command type.
     */
    private final IndirectCommand<BackgroundTask<Void>> genericStartCommand;
    /**
     * For the join and leave commands, standalone mode changes what is assigned (see the branch in
     * the constructor).
     */
    private final Command<BackgroundTask<Void>> genericStopCommand;
    private final Command<BackgroundTask<Void>> genericJoinCommand;
    private final Command<BackgroundTask<Void>> genericLeaveCommand;
    private final Command<BackgroundTask<Void>> genericGrabFocusCommand;
    private final Command<IdentifiableBean> genericCloneCommand;
    private final Command<Void> genericCreateShortcutCommand;

    /**
     * A MyCloseCommand wrapped around the close command passed in, so getCloseCommand never hands
     * out the raw one.
     */
    private final Command<Void> closeCommand;

    /**
     * The closeCommand parameter is not passed to super; it is wrapped at the end of the
     * constructor. The exitCommand parameter goes to the superclass.
     */
    public XManagerFramePresentation(
            ApplicationType applicationType,
            TaskExecutors executors,
            UserPromptManager userPromptManager,
            Bean<XManagerModelType> bean,
            SharedSessionsPresentation sharedSessionsPresentation,
            ShortcutFactory shortcutFactory,
            Command<Void> closeCommand,
            Command<Void> exitCommand,
            boolean executeOnly) {
        // Must come first. The later steps use members the superclass provides: connectedToDomain,
        // userId, userName, internalAuthSystem, domainDefinition, the task dialog manager and
        // getApplicationType.
        super(applicationType, executors, userPromptManager, bean, exitCommand);

        this.sharedSessionsPresentation= sharedSessionsPresentation;
        this.executeOnly = executeOnly;
        this.appModel = bean;
        // Typed view of the application model's DOMAIN_MODEL property. Everything domain-related
        // below derives from it.
        this.domainModel = bean.getBeanProperty(XManagerModel.DOMAIN_MODEL);
        preferences = bean.getBeanProperty(XManagerModel.PREFERENCES);

        // Registers dialog factories keyed by worker class, so background tasks run by
        // StartClientViaExecWorker and StartClientViaShellWorker get their dedicated start-client
        // dialogs.
        getTaskDialogPresentationManager().addFactory(StartClientViaExecWorker.class, StartClientViaExecDialogPresentation.getFactory());
        getTaskDialogPresentationManager().addFactory(StartClientViaShellWorker.class, StartClientViaShellDialogPresentation.getFactory());

        // The preferences dialog receives Expression.TRUE where the other dialogs receive
        // connectedToDomain.
        this.preferencesDialog = XManagerPreferencesPresentation.getDialogComponent(applicationType, preferences, Expression.TRUE);

        final Bean<UsersModel> users = domainModel.getBeanProperty(XManagerDomainModel.USERS_MODEL);
        // The dialog size is read from and written back to preferences as a mutable property, so
        // the dialog reopens at its last size.
        final MutableValue<Dimension> changePasswordDialogSize = preferences.getMutableProperty(BasicPreferences.DOMAIN_PASSWORD_CHANGE_DIALOG_SIZE);
        // The last argument is the conjunction of connectedToDomain and internalAuthSystem. Both
        // must be true for whatever the dialog gates with it, while the other dialogs use
        // connectedToDomain alone.
        this.changePasswordDialog = new ChangePasswordDialogComponent(
                executors,
                userId,
                userName,
                users,
                changePasswordDialogSize,
                true,
                Expression.and(connectedToDomain, internalAuthSystem));

        // Built from the whole application bean rather than a domain sub-model, along with
        // preferences and the domain-connection flag.
        this.logonPropertiesDialog = new LogonPropertiesDialogComponent(bean, preferences, connectedToDomain);


        // BeanHolder.create turns a plain property Value into a typed Bean. The same pattern is
        // repeated below for each model that a dialog or tree needs as a Bean.
        final Bean<TrashcanModel> trashcanModel = BeanHolder.create(TrashcanModel.class, domainModel.getProperty(XManagerDomainModel.TRASHCAN_MODEL));
        this.trashcanDialog = new TrashcanDialogComponent(executors, trashcanModel, preferences, connectedToDomain);

        // Administrator flag of the primary domain model. It is handed to the client, XDMCP and
        // launch-group editors only.
        final Value<Boolean> admin = domainModel.getProperty(PrimaryDomainModel.ADMINISTRATOR);

        // The colour, keyboard-map and font dialogs are wired the same way: a domain model wrapped
        // as a bean, its own preferences section, and the domain-connection flag.
        final Bean<ColorSchemesModel> colorSchemesModel = BeanHolder.create(ColorSchemesModel.class, domainModel.getProperty(XManagerDomainModel.COLOR_SCHEMES_MODEL));
        final Bean<ColorPreferences> colorPreferences = preferences.getBeanProperty(XManagerPreferences.COLOR_PREFERENCES);
        this.colorSchemesDialog = new ColorSchemesDialogComponent(
                executors,
                colorSchemesModel,
                colorPreferences,
                connectedToDomain);

        final Bean<KeyboardMapsModel> keyboardMapsModel = BeanHolder.create(KeyboardMapsModel.class, domainModel.getProperty(XManagerDomainModel.KEYBOARD_MAPS_MODEL));
        final Bean<KeyboardMapsPreferences> keyboardMapPreferences = preferences.getBeanProperty(XManagerPreferences.KEYBOARD_MAP_PREFERENCES);
        this.keyboardMapsDialog = new KeyboardMapsDialogComponent(
                executors,
                keyboardMapsModel,
                keyboardMapPreferences,
                connectedToDomain);

        final Bean<FontCollectionsModel> fontCollectionsModel = BeanHolder.create(FontCollectionsModel.class, domainModel.getProperty(XManagerDomainModel.FONT_COLLECTIONS_MODEL));
        final Bean<FontPreferences> fontPreferences = preferences.getBeanProperty(XManagerPreferences.FONT_PREFERENCES);
        this.fontCollectionsDialog = new FontCollectionsDialogComponent(
                executors,
                fontCollectionsModel,
                fontPreferences,
                connectedToDomain);



        final Bean<TrustedHostsModel> trustedHostsModel = BeanHolder.create(TrustedHostsModel.class, domainModel.getProperty(XManagerDomainModel.TRUSTED_HOSTS));
        // The PKI settings come from the inherited domainDefinition rather than domainModel. They
        // are editable exactly when the definition's READONLY property is false, via
        // Expression.not.
        final Bean<PkiConfiguration> pkiConfiguration = BeanHolder.create(PkiConfiguration.class, domainDefinition.getProperty(DomainDefinition.PKI_SETTINGS));
        final Value<Boolean> pkiConfigurationEditable = Expression.not(domainDefinition.getProperty(DomainDefinition.READONLY));
        final Bean<HostKeyPreferences> hostKeyPreferences = preferences.getBeanProperty(XManagerPreferences.HOST_KEY_PREFERENCES);
        this.trustedHostsDialog = new TrustedHostsDialogComponent(
                executors,
                trustedHostsModel,
                pkiConfiguration,
                pkiConfigurationEditable,
                hostKeyPreferences,
                connectedToDomain);

        // The user-key and SOCKS-proxy models are read through PrimaryDomainModel property keys,
        // but their preferences are read from BasicPreferences keys rather than
        // XManagerPreferences.
        final Bean<UserKeysModel> userKeysModel = BeanHolder.create(UserKeysModel.class, domainModel.getProperty(PrimaryDomainModel.USER_KEYS_MODEL));
        final Bean<UserKeyPreferences> userKeyPreferences = preferences.getBeanProperty(BasicPreferences.USER_KEY_PREFERENCES);
        this.userKeySourcesDialog = new UserKeySourcesDialogComponent(
                executors,
                userKeysModel,
                userKeyPreferences,
                connectedToDomain);

        final Bean<SocksProxyConfsModel> socksProxyConfsModel = BeanHolder.create(SocksProxyConfsModel.class, domainModel.getProperty(PrimaryDomainModel.SOCKS_PROXIES));
        final Bean<SocksProxyPreferences> socksProxyPreferences = preferences.getBeanProperty(BasicPreferences.SOCKS_PROXY_PREFERENCES);
        // The builder is kept in a local variable because it serves twice. It builds the proxy
        // dialog here, and it is passed to ClientDefinitionPresentation below.
        final SocksProxyConfsDialogComponentBuilder socksProxyDialogBuilder = new SocksProxyConfsDialogComponentBuilder(
                executors,
                socksProxyConfsModel,
                socksProxyPreferences,
                connectedToDomain);
        this.socksProxyConfsDialog = socksProxyDialogBuilder.build();

        // One editor property is shared by the import and export dialogs, so both operate on the
        // same bean editor.
        final Value<AWTBeanEditor> editor = domainModel.getProperty(DomainModel.EDITOR);

        final Bean<DefinitionImportPreferences> importPreferences = preferences.getBeanProperty(XManagerPreferences.IMPORT_PREFERENCES);
        this.importDialog = new ImportDefinitionsDialogComponent(applicationType, executors, editor, importPreferences, connectedToDomain);

        // Only the export dialog also needs the model repository.
        final Value<ModelRepository> repository = domainModel.getProperty(DomainModel.REPOSITORY);
        final Bean<DefinitionExportPreferences> exportPreferences = preferences.getBeanProperty(XManagerPreferences.EXPORT_PREFERENCES);
        this.exportDialog = new ExportDefinitionsDialogComponent(executors, editor, repository, exportPreferences, connectedToDomain);

        // Created before any cast bean below, because those beans are expressions over this
        // selection. The last-selected-object preference is passed mutably so the selection can be
        // restored and saved.
        selection = new DefinitionSelection(domainModel, preferences.getMutableProperty(BasicPreferences.LAST_SELECTED_OBJECT));
        final Bean<SessionPanePreferences> sessionPanePreferences = preferences.getBeanProperty(XManagerPreferences.SESSION_PANE_PREFERENCES);
        final Bean<BuildFontsDirPreferences> buildFontsDirPreferences = preferences.getBeanProperty(XManagerPreferences.BUILD_FONTS_DIR_PREFERENCES);
        final Bean<SessionStatusPreferences> sessionStatusPreferences = preferences.getBeanProperty(XManagerPreferences.SESSION_STATUS_PREFERENCES);
        final Bean<LaunchGroupPanePreferences> launchGroupPanePreferences = preferences.getBeanProperty(XManagerPreferences.LAUNCH_GROUP_PANE_PREFERENCES);

        final Bean<ClientsModel> clientsModel = BeanHolder.create(ClientsModel.class, domainModel.getProperty(XManagerDomainModel.CLIENTS_MODEL));
        final Bean<MySessionsModel2> mySessionsModel2 = BeanHolder.create(MySessionsModel2.class, domainModel.getProperty(XManagerDomainModel.MY_SESSIONS_MODEL2));

        // Live view of the running-session list taken from the sessions model's property. The
        // client tree receives it.
        final ObservableList<XSessionInstance> sessionInstances = IndirectObservableList.create(mySessionsModel2.getProperty(MySessionsModel2.SESSION_INSTANCE_LIST));

        final Bean<ClientPanePreferences> clientPanePreferences = preferences.getBeanProperty(XManagerPreferences.CLIENT_PANE_PREFERENCES);
        // The client editor follows the shared selection cast to XClientTemplateNode. The XDMCP,
        // launch-group, session-definition and running-session editors below use the same cast
        // pattern for their own node types.
        final Bean<XClientTemplateNode> clientTemplateNode =
                BeanHolder.create(XClientTemplateNode.class, Expression.cast(XClientTemplateNode.class, selection));
        final Bean<ClientDefinition> clientDefinition = clientTemplateNode.getBeanProperty(XClientTemplateNode.DEFINITION);
        // Receives the open commands of the trusted-hosts and user-key dialogs built above, plus
        // the proxy builder. Those dialogs must therefore be constructed first.
        clientDefinitionPresentation = new ClientDefinitionPresentation(
                applicationType,
                executors,
                clientsModel,
                clientDefinition,
                clientPanePreferences,
                trustedHostsDialog.getOpenCommand(),
                userKeySourcesDialog.getOpenCommand(),
                socksProxyDialogBuilder,
                admin);

        final Bean<XDMCPTemplateNode> xdmcpTemplateNode =
                BeanHolder.create(XDMCPTemplateNode.class, Expression.cast(XDMCPTemplateNode.class, selection));
        final Bean<XDMCPDefinition> xdmcpDefinition = xdmcpTemplateNode.getBeanProperty(XDMCPTemplateNode.DEFINITION);
        xdmcpDefinitionPresentation = new XDMCPDefinitionPresentation(
                clientsModel,
                xdmcpDefinition,
                admin);

        final Bean<LaunchGroupTemplateNode> launchGroupTemplateNode =
                BeanHolder.create(LaunchGroupTemplateNode.class, Expression.cast(LaunchGroupTemplateNode.class, selection));
        final Bean<LaunchGroupDefinition> launchGroupDefinition = launchGroupTemplateNode.getBeanProperty(LaunchGroupTemplateNode.DEFINITION);
        // A two-step property path: the launch reference list inside the launch-groups model of
        // the domain. It is wrapped as an IndirectObservableList when handed to the launch-group
        // editor.
        final Value<ObservableList<ModelReference<AbstractIdentifiableModel>>> launchItemRefList = domainModel.getProperty(PrimaryDomainModel.LAUNCH_GROUPS_MODEL, LaunchGroupsModel.LAUNCH_REF_LIST);
        launchGroupDefinitionPresentation = new LaunchGroupDefinitionPresentation(
                launchGroupDefinition,
                launchGroupPanePreferences,
                IndirectObservableList.create(launchItemRefList),
                admin);

        // The session editor reuses the open commands of the colour, font and keyboard-map
        // dialogs. Those dialogs are created earlier for that reason.
        final Bean<XSessionTemplateNode> sessionDefinitionNode = BeanHolder.create(XSessionTemplateNode.class, Expression.cast(XSessionTemplateNode.class, selection));
        this.sessionDefinitionPresentation = new SimpleSessionDefinitionPresentation(
                applicationType,
                sessionDefinitionNode.getBeanProperty(XSessionTemplateNode.DEFINITION),
                sessionPanePreferences,
                buildFontsDirPreferences,
                domainModel.getBeanProperty(PrimaryDomainModel.SESSION_DEFINITIONS_MODEL),
                colorSchemesDialog.getOpenCommand(),
                fontCollectionsDialog.getOpenCommand(),
                keyboardMapsDialog.getOpenCommand(),
                connectedToDomain,
                executors);

        // The trees come after their editor presentations because each one takes its editor as the
        // last constructor argument.
        clientTreePresentation = new ClientTreePresentation(
                clientsModel,
                domainModel.getBeanProperty(PrimaryDomainModel.CLIENT_TEMPLATES_MODEL),
                sessionInstances,
                connectedToDomain,
                userPromptManager,
                shortcutFactory,
                clientDefinitionPresentation);

        xdmcpTreePresentation = new XDMCPTreePresentation(
                getApplicationType(),
                BeanHolder.create(XDMCPConnectionsModel.class, domainModel.getProperty(PrimaryDomainModel.XDMCP_MODEL)),
                domainModel.getBeanProperty(PrimaryDomainModel.XDMCP_TEMPLATES_MODEL),
                connectedToDomain,
                userPromptManager,
                shortcutFactory,
                xdmcpDefinitionPresentation);

        launchGroupTreePresentation = new LaunchGroupTreePresentation(
                BeanHolder.create(LaunchGroupsModel.class, domainModel.getProperty(XManagerDomainModel.LAUNCH_GROUPS_MODEL)),
                domainModel.getBeanProperty(PrimaryDomainModel.LAUNCH_GROUP_TEMPLATES_MODEL),
                connectedToDomain,
                userPromptManager,
                shortcutFactory,
                launchGroupDefinitionPresentation);

        // The sessions tree takes its prompt manager from getUserPromptManager, while the other
        // trees use the constructor parameter directly.
        mySessionsTreePresentation = new MySessionsTreePresentation(
                getApplicationType(),
                mySessionsModel2,
                getUserPromptManager(),
                shortcutFactory,
                connectedToDomain,
                sessionDefinitionPresentation,
                executors);

        // Each tree contributes its selection model to the shared selection. The shared-session
        // presentation is added as a list rather than a tree.
        selection.addTree(clientTreePresentation.getSelection());
        selection.addTree(xdmcpTreePresentation.getSelection());
        selection.addTree(launchGroupTreePresentation.getSelection());
        selection.addTree(mySessionsTreePresentation.getSelection());
        selection.addList(sharedSessionsPresentation.getSelection());

        // Called only after every source is registered, so whatever initial selection it
        // establishes can come from any of them.
        selection.ensureSelection();

        // Built after the sources are registered, over the same selection value the editors use.
        selectionEditor = createSelectionEditor(selection);

        // Running-session editor bound to the selection cast to XSessionInstanceNode. It is built
        // after the selection is populated, unlike the other editors.
        final Bean<XSessionInstanceNode> sessionInstanceNode = BeanHolder.create(XSessionInstanceNode.class, Expression.cast(XSessionInstanceNode.class, selection));
        final Value<ObservableList<ModelReference<UserDefinition>>> userRefList = mySessionsModel2.getProperty(MySessionsModel2.USER_REF_LIST);
        // The last two constructor arguments are passed as null here.
        sessionInstancePresentation = new RunningSessionPresentation(
                applicationType,
                userPromptManager,
                sessionInstanceNode.getBeanProperty(XSessionInstanceNode.INSTANCE),
                IndirectObservableList.create(userRefList),
                sessionStatusPreferences,
                null,
                null);

        // Arguments are positional, matching createGenericCommand's parameters: client definition,
        // client template, session template, session instance, shared session, XDMCP template,
        // launch-group template. The client-definition slot is null in every call in this class.
        genericDeleteCommand = createGenericCommand(
                selection,
                null,
                clientTreePresentation.getDeleteCommand(),
                mySessionsTreePresentation.getDeleteCommand(),
                null,
                null,
                xdmcpTreePresentation.getDeleteCommand(),
                launchGroupTreePresentation.getDeleteCommand());

        // Move up and move down are routed only for client, XDMCP and launch-group template nodes.
        // Any other selection type maps to a null command.
        genericMoveUpCommand = createGenericCommand(
                selection,
                null,
                clientTreePresentation.getUpCommand(),
                null,
                null,
                null,
                xdmcpTreePresentation.getUpCommand(),
                launchGroupTreePresentation.getUpCommand());

        genericMoveDownCommand = createGenericCommand(
                selection,
                null,
                clientTreePresentation.getDownCommand(),
                null,
                null,
                null,
                xdmcpTreePresentation.getDownCommand(),
                launchGroupTreePresentation.getDownCommand());

        // Start uses each tree's own start command; for client template nodes that is the tree's
        // start-on command.
        genericStartCommand = createGenericCommand(
                selection,
                null,
                clientTreePresentation.getStartOnCommand(),
                mySessionsTreePresentation.getStartCommand(),
                null,
                null,
                xdmcpTreePresentation.getStartCommand(),
                launchGroupTreePresentation.getStartCommand());

        // Stop is mapped only for running session instance nodes in the sessions tree.
        genericStopCommand = createGenericCommand(
                selection,
                null,
                null,
                null,
                mySessionsTreePresentation.getStopCommand(),
                null,
                null,
                null);


        // In standalone mode, join is the shared-session join command itself and is not routed by
        // selection, while leave is routed only for shared sessions. Otherwise both are routed and
        // also cover running session instances in the sessions tree.
        if (applicationType.isStandaloneMode()) {
            genericJoinCommand = sharedSessionsPresentation.getJoinCommand();
            genericLeaveCommand = createGenericCommand(
                    selection,
                    null,
                    null,
                    null,
                    null,
                    sharedSessionsPresentation.getLeaveCommand(),
                    null,
                    null);
        }
        else {
            genericJoinCommand = createGenericCommand(
                    selection,
                    null,
                    null,
                    null,
                    mySessionsTreePresentation.getJoinCommand(),
                    sharedSessionsPresentation.getJoinCommand(),
                    null,
                    null);
            genericLeaveCommand = createGenericCommand(
                    selection,
                    null,
                    null,
                    null,
                    mySessionsTreePresentation.getLeaveCommand(),
                    sharedSessionsPresentation.getLeaveCommand(),
                    null,
                    null);
        }

        // Grab focus is routed for running session instance nodes and for shared sessions only.
        genericGrabFocusCommand = createGenericCommand(
                selection,
                null,
                null,
                null,
                mySessionsTreePresentation.getGrabFocusCommand(),
                sharedSessionsPresentation.getGrabFocusCommand(),
                null,
                null);

        // Clone returns the cloned IdentifiableBean. It is routed for the same four template node
        // types as delete.
        genericCloneCommand = createGenericCommand(
                selection,
                null,
                clientTreePresentation.getCloneCommand(),
                mySessionsTreePresentation.getCloneCommand(),
                null,
                null,
                xdmcpTreePresentation.getCloneCommand(),
                launchGroupTreePresentation.getCloneCommand());

        // Create shortcut is routed for the client, session, XDMCP and launch-group template
        // nodes.
        genericCreateShortcutCommand = createGenericCommand(
                selection,
                null,
                clientTreePresentation.getCreateShortcutCommand(),
                mySessionsTreePresentation.getCreateShortcutCommand(),
                null,
                null,
                xdmcpTreePresentation.getCreateShortcutCommand(),
                launchGroupTreePresentation.getCreateShortcutCommand());

        // Wraps the supplied close command so that the selection is unregistered first (see
        // MyCloseCommand).
        this.closeCommand = new MyCloseCommand(closeCommand);

        ((ImportDefinitionsDialogComponent)importDialog).setDefinitionRemovers(clientTreePresentation, mySessionsTreePresentation);
    }

    /**
     * Returns the current value of the application model bean, read at call time rather than
     * cached.
     */
    @Deprecated
    public XManagerModelType getBean() {
        return appModel.getValue();
    }

    /**
     * Reports the flag given to the constructor.
     */
    public boolean isExecuteOnly() {
        return executeOnly;
    }

    public Bean<XManagerPreferences> getPreferences() {
        return preferences;
    }

    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    public DialogComponent<XManagerPreferencesPresentation> getPreferencesDialog() {
        return preferencesDialog;
    }

    public DialogComponent<ChangePasswordPresentation> getChangePasswordDialog() {
        return changePasswordDialog;
    }

    /**
     * The open command of the change-password dialog, exposed directly for menus or toolbars.
     */
    public Command<ChangePasswordPresentation> getChangePasswordCommand() {
        return changePasswordDialog.getOpenCommand();
    }

    public DialogComponent<LogonPropertiesPresentation> getLogonPropertiesDialog() {
        return logonPropertiesDialog;
    }

    public DialogComponent<TrashcanPresentation> getTrashcanDialog() {
        return trashcanDialog;
    }

    public DialogComponent<ColorDialogPresentation> getColorSchemesDialog() {
        return colorSchemesDialog;
    }

    public DialogComponent<KeyboardMapsDialogPresentation> getKeyboardMapsDialog() {
        return keyboardMapsDialog;
    }

    public DialogComponent<FontDialogPresentation> getFontCollectionsDialog() {
        return fontCollectionsDialog;
    }

    public DialogComponent<TrustedHostsDialogPresentation> getTrustedHostsDialog() {
        return trustedHostsDialog;
    }

    public DialogComponent<UserKeySourcesDialogPresentation> getUserKeySourcesDialog() {
        return userKeySourcesDialog;
    }

    public DialogComponent<SocksProxyConfsPresentation> getSocksProxyConfsDialog() {
        return socksProxyConfsDialog;
    }

    public DialogComponent<OutputTransferPresentation> getExportDialog() {
        return exportDialog;
    }

    public DialogComponent<InputTransferPresentation> getImportDialog() {
        return importDialog;
    }

    /**
     * Observable value naming the editor kind for the current selection. It changes as the
     * selection changes type.
     */
    public Value<Editor> getSelectionEditor() {
        return selectionEditor;
    }

    @Override
    public ClientTreePresentation getClientTreePresentation() {
        return clientTreePresentation;
    }

    @Override
    public ClientDefinitionPresentation getClientDefinitionPresentation() {
        return clientDefinitionPresentation;
    }

    public MySessionsTreePresentation getMySessionsTreePresentation() {
        return mySessionsTreePresentation;
    }

    @Override
    public XDMCPTreePresentation getXdmcpTreePresentation() {
        return xdmcpTreePresentation;
    }

    @Override
    public LaunchGroupTreePresentation getLaunchGroupTreePresentation() {
        return launchGroupTreePresentation;
    }

    @Override
    public XDMCPDefinitionPresentation getXdmcpDefinitionPresentation() {
        return xdmcpDefinitionPresentation;
    }

    @Override
    public LaunchGroupDefinitionPresentation getLaunchGroupDefinitionPresentation() {
        return launchGroupDefinitionPresentation;
    }

    @Override
    public SimpleSessionDefinitionPresentation getSessionDefinitionPresentation() {
        return sessionDefinitionPresentation;
    }

    /**
     * Returns the same object as getMySessionsTreePresentation, under the name the superclass
     * overrides.
     */
    @Override
    public MySessionsTreePresentation getSessionsTreePresentation() {
        return mySessionsTreePresentation;
    }

    public RunningSessionPresentation getSessionInstancePresentation() {
        return sessionInstancePresentation;
    }

    public SharedSessionsPresentation getSharedSessionsPresentation() {
        return sharedSessionsPresentation;
    }

    public Command<Void> getGenericDeleteCommand() {
        return genericDeleteCommand;
    }

    public Command<Void> getGenericMoveUpCommand() {
        return genericMoveUpCommand;
    }

    public Command<Void> getGenericMoveDownCommand() {
        return genericMoveDownCommand;
    }

    public Command<IdentifiableBean> getGenericCloneCommand() {
        return genericCloneCommand;
    }

    /**
     * Typed as IndirectCommand, unlike the other generic getters, matching how the field is
     * stored.
     */
    public IndirectCommand<BackgroundTask<Void>> getGenericStartCommand() {
        return genericStartCommand;
    }

    public Command<BackgroundTask<Void>> getGenericStopCommand() {
        return genericStopCommand;
    }

    /**
     * In standalone mode this is the shared-session join command directly; otherwise it is the
     * selection-routed command.
     */
    public Command<BackgroundTask<Void>> getGenericJoinCommand() {
        return genericJoinCommand;
    }

    public Command<BackgroundTask<Void>> getGenericLeaveCommand() {
        return genericLeaveCommand;
    }

    public Command<BackgroundTask<Void>> getGenericGrabFocusCommand() {
        return genericGrabFocusCommand;
    }

    public Command<Void> getGenericCreateShortcutCommand() {
        return genericCreateShortcutCommand;
    }

    /**
     * Loads the resource bundle on every call. In standalone mode, edit mode is checked before
     * user mode, so if both report true the edit-mode caption wins; if neither does, the plain
     * name is used. In domain mode the caption is followed by " - " and the current domain URL,
     * for example a caption "X" and URL value "u" give "X - u".
     */
    public String getApplicationName() {
        final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        final String result;
        if (getApplicationType().isStandaloneMode()) {
            if (getApplicationType().isRwebEditMode()) {
                result = resources.getString("P_CAPTION_XManagerApplicationNameForRWebEditMode");
            }
            else if (getApplicationType().isRwebUserMode()) {
                result = resources.getString("P_CAPTION_XManagerApplicationNameForRWebUserMode");
            }
            else {
                result = resources.getString("P_CAPTION_XManagerApplicationName");
            }
        }
        else {
            // The domain URL is read at call time. A null value is appended as the text "null" by
            // string concatenation.
            result = resources.getString("P_CAPTION_XManagerDomainsApplicationName") + " - " + domainModel.getProperty(XManagerDomainModel.DOMAIN_URL).getValue();
        }
        return result;
    }

    // Routes to the command matching the type of the selected object.
    private static <Type> IndirectCommand<Type> createGenericCommand(
            Value<IdentifiableBean> selection,
            @Nullable Command<? extends Type> clientCommand,
            @Nullable Command<? extends Type> clientTemplateNodeCommand,
            @Nullable Command<? extends Type> mySessionTemplateNodeCommand,
            @Nullable Command<? extends Type> mySessionInstanceNodeCommand,
            @Nullable Command<? extends Type> sharedSessionCommand,
            @Nullable Command<? extends Type> xdmcpTemplateNodeCommand,
            @Nullable Command<? extends Type> launchGroupTemplateNodeCommand) {
        // Each mapping pairs a selected-object class with a command, which may be null. The
        // mappings are type Command<? extends Type> while the compositor wants Command<Type>, so
        // the list is passed as a raw List to make the types fit.
        final InstanceOfCompositor<Command<Type>> compositor = new InstanceOfCompositor<Command<Type>>(
                selection, (List) Arrays.asList(
                InstanceOfCompositor.mapping(XClientTemplateNode.class, clientTemplateNodeCommand),
                InstanceOfCompositor.mapping(ClientDefinition.class, clientCommand),
                InstanceOfCompositor.mapping(XSessionTemplateNode.class, mySessionTemplateNodeCommand),
                InstanceOfCompositor.mapping(XSessionInstanceNode.class, mySessionInstanceNodeCommand),
                InstanceOfCompositor.mapping(XSessionInstance.class, sharedSessionCommand),
                InstanceOfCompositor.mapping(XDMCPTemplateNode.class, xdmcpTemplateNodeCommand),
                InstanceOfCompositor.mapping(LaunchGroupTemplateNode.class, launchGroupTemplateNodeCommand)));

        // Wraps the compositor in a CommandValue, so the returned command stands for whatever
        // command the compositor currently yields for the selection.
        return new CommandValue<>(compositor);
    }

    /**
     * Maps six node types to Editor constants. A ClientDefinition selection has no mapping here,
     * even though createGenericCommand has a slot for it.
     */
    private static Value<Editor> createSelectionEditor(Value<IdentifiableBean> selection) {
        final InstanceOfCompositor<Editor> compositor = new InstanceOfCompositor<>(
                selection,
                Arrays.asList(
                        InstanceOfCompositor.mapping(XSessionTemplateNode.class, Editor.SessionDefinition),
                        InstanceOfCompositor.mapping(XSessionInstanceNode.class, Editor.SessionInstance),
                        InstanceOfCompositor.mapping(XSessionInstance.class, Editor.SharedSession),
                        InstanceOfCompositor.mapping(XClientTemplateNode.class, Editor.ClientDefinition),
                        InstanceOfCompositor.mapping(XDMCPTemplateNode.class, Editor.XDMCPDefinition),
                        InstanceOfCompositor.mapping(LaunchGroupTemplateNode.class, Editor.LaunchGroupDefinition)
                ));

        // CompositeValue exposes the compositor's current result as a Value, so the editor kind
        // follows selection changes.
        return CompositeValue.create(compositor);
    }

    /**
     * Forwards enabled state and every listener registration to the wrapped command. It adds
     * behaviour only to execute.
     */
    private class MyCloseCommand implements Command<Void> {
        private final Command<Void> delegate;

        private MyCloseCommand(Command<Void> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isEnabled() {
            return delegate.isEnabled();
        }

        @Override
        public Void execute() {
            // The selection is unregistered before the delegate runs. If the delegate throws, the
            // selection stays unregistered.
            selection.unregister();

            return delegate.execute();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            // Listener calls go straight to the delegate, so observers see the delegate's
            // enabled-state changes as this command's own.
            delegate.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            delegate.removePropertyChangeListener(listener);
        }

        @Override
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
            delegate.addPropertyChangeListener(propertyName, listener);
        }

        @Override
        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
            delegate.removePropertyChangeListener(propertyName, listener);
        }
    }
}
