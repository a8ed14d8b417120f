/*
 * Builds the admin application's editing screen for definitions stored in a domain model and ties
 * all its parts to one shared selection. The constructor takes sub-models from the domain model
 * and sub-preferences from the preferences. It then builds three dialogs, then the definition
 * editors, then the tree and list presentations, which take those editors. Every tree and list
 * selection is registered with one DefinitionSelection. From that single selected value the class
 * derives which editor to show, a public check box, and generic clone, delete and move commands
 * that forward to the command of whichever presentation owns the selected item's type.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.CommandValue;
import com.meldavex.rx.bind.presentation.command.IndirectCommand;
import com.meldavex.rx.bind.presentation.command.NullCommand;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.expression.InstanceOfBeanCompositor;
import com.meldavex.rx.bind.presentation.expression.InstanceOfCompositor;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xadmin.model.PkiConfiguration;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xadmin.model.XAdminModel;
import com.meldavex.rx.xadmin.model.prefs.XAdminPreferences;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.IdentifiableBean;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.ClientsModel;
import com.meldavex.rx.xmanager.model.client.XClientTemplate;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplate;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupsModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.BuildFontsDirPreferences;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;
import com.meldavex.rx.xmanager.model.prefs.LaunchGroupPanePreferences;
import com.meldavex.rx.xmanager.model.prefs.SessionPanePreferences;
import com.meldavex.rx.xmanager.model.prefs.SocksProxyPreferences;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyConfsModel;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.MySessionsModel2;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionInstanceNode;
import com.meldavex.rx.xmanager.model.session.XSessionTemplate;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPConnectionsModel;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplate;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;
import com.meldavex.rx.xmanager.present.app.frame.DefinitionSelection;
import com.meldavex.rx.xmanager.present.app.frame.Editor;
import com.meldavex.rx.xmanager.present.client.ClientDefinitionPresentation;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.present.color.ColorPresentation;
import com.meldavex.rx.xmanager.present.font.FontPresentation;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsDialogComponent;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsDialogPresentation;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsPresentation;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsPresentation;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesDialogComponent;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesDialogPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupDefinitionPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsDialogComponentBuilder;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsPresentation;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.present.xdmcp.XDMCPDefinitionPresentation;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * All wiring happens once in the constructor and every field is final, so the getters hand out the
 * same instances for the life of this object.
 */
@SuppressWarnings({"TypeMayBeWeakened", "FieldCanBeLocal"})
public class SharedDefinitionPresentation {

  // Each tree and its definition presentation come as a pair: the tree supplies selections, and
  // the definition presentation edits the definition of the selected node; the tree is given its
  // definition presentation at construction.
  private final ClientTreePresentation clientTreePresentation;
  private final ClientDefinitionPresentation clientDefinitionPresentation;

  private final MySessionsTreePresentation mySessionsTreePresentation;
  private final SimpleSessionDefinitionPresentation sessionDefinitionPresentation;

  private final XDMCPTreePresentation xdmcpTreePresentation;
  private final XDMCPDefinitionPresentation xdmcpDefinitionPresentation;

  private final LaunchGroupTreePresentation launchGroupTreePresentation;
  private final LaunchGroupDefinitionPresentation launchGroupDefinitionPresentation;

  // List-based presentations for shared resources; unlike the trees, they are gated by the
  // constructor's enabled value rather than by connectedToDomain.
  private final ColorPresentation colorSchemesPresentation;
  private final KeyboardMapsPresentation keyboardMapsPresentation;
  private final FontPresentation fontCollectionsPresentation;
  private final TrustedHostsPresentation trustedHostsPresentation;
  private final SocksProxyConfsPresentation socksProxyPresentation;

  // Domain definition bean taken from the domain model; its PKI_SETTINGS and READONLY properties
  // feed the trusted hosts dialog. It is protected so subclasses can reach it.
  protected final Bean<DomainDefinition> domainDefinition;

  // The one selection that merges every tree and list selection; the editor choice, the public
  // check box, the generic commands and the per-type definition beans are all derived from it.
  private final DefinitionSelection selection;
  // Which editor kind matches the type of the selected item, built by createSelectionEditor.
  private final Value<Editor> selectionEditor;
  // Check box bound to the PUBLIC property of the selected item, with its enabled state derived
  // from READONLY.
  private final CheckComponent selectionPublic;
  protected final Value<Boolean> connectedToDomain;

  // Dispatching commands; clone is typed with IdentifiableBean while the others carry Void, and
  // each forwards to the matching presentation's command for the selected type.
  private final Command<IdentifiableBean> genericCloneCommand;
  private final Command<Void> genericDeleteCommand;
  private final Command<Void> genericMoveUpCommand;
  private final Command<Void> genericMoveDownCommand;

  // Construction order matters: the selection must exist before the definition beans are cast from
  // it. Definition presentations must exist before the trees that take them. Every selection
  // source must be registered before ensureSelection and before the derived editor, check box and
  // commands are built.
  public SharedDefinitionPresentation(
      TaskExecutors executors,
      UserPromptManager prompter,
      Bean<XAdminDomainModel> domainModel,
      Bean<XAdminPreferences> preferences,
      Bean<XAdminModel> bean,
      Value<Boolean> enabled)
  {
    // Connection state comes from the application model and is shared by the three dialogs, the
    // session definition presentation and all four trees.
    this.connectedToDomain = bean.getProperty(DomainLinkedAppModel.CONNECTED_TO_DOMAIN);

    domainDefinition = domainModel.getBeanProperty(PrimaryDomainModel.DOMAIN_DEFINITION);
    // BeanHolder.create wraps a plain property value as a bean of the given class so that its own
    // properties can be read, as done for each sub-model below.
    Bean<TrustedHostsModel> trustedHostsModel = BeanHolder.create(TrustedHostsModel.class,
        domainModel.getProperty(PrimaryDomainModel.TRUSTED_HOSTS));
    Bean<PkiConfiguration> pkiConfiguration = BeanHolder.create(PkiConfiguration.class,
        domainDefinition.getProperty(DomainDefinition.PKI_SETTINGS));
    // PKI settings are editable exactly when the domain definition is not read-only; for example,
    // READONLY true gives not(true), which is false, so the trusted hosts dialog gets a
    // non-editable PKI configuration.
    Value<Boolean> pkiConfigurationEditable = Expression.not(domainDefinition
        .getProperty(DomainDefinition.READONLY));
    Bean<HostKeyPreferences> hostKeyPreferences = preferences
        .getBeanProperty(BasicPreferences.HOST_KEY_PREFERENCES);

    // Only this dialog's open command is used, handed to the client definition presentation below;
    // the dialog itself is not kept in a field.
    DialogComponent<TrustedHostsDialogPresentation> trustedHostsDialog = new TrustedHostsDialogComponent(executors,
        trustedHostsModel, pkiConfiguration, pkiConfigurationEditable, hostKeyPreferences, connectedToDomain);

    Bean<UserKeysModel> userKeysModel = BeanHolder.create(UserKeysModel.class, domainModel
        .getProperty(PrimaryDomainModel.USER_KEYS_MODEL));
    Bean<UserKeyPreferences> userKeyPreferences = preferences
        .getBeanProperty(BasicPreferences.USER_KEY_PREFERENCES);
    // Same pattern as the trusted hosts dialog: user keys model plus its preferences, with only
    // the open command passed on.
    DialogComponent<UserKeySourcesDialogPresentation> userKeySourcesDialog = new UserKeySourcesDialogComponent(
        executors, userKeysModel, userKeyPreferences, connectedToDomain);

    Bean<SocksProxyConfsModel> socksProxyConfsModel = BeanHolder.create(SocksProxyConfsModel.class,
        domainModel.getProperty(PrimaryDomainModel.SOCKS_PROXIES));
    Bean<SocksProxyPreferences> socksProxyPreferences = preferences
        .getBeanProperty(BasicPreferences.SOCKS_PROXY_PREFERENCES);
    // For SOCKS proxies the builder itself, not a built dialog, is handed to the client definition
    // presentation.
    SocksProxyConfsDialogComponentBuilder socksProxyDialogBuilder = new SocksProxyConfsDialogComponentBuilder(
        executors, socksProxyConfsModel, socksProxyPreferences, connectedToDomain);

    // The selection is given a mutable handle on the LAST_SELECTED_OBJECT preference along with
    // the domain model.
    this.selection = new DefinitionSelection(domainModel,
        preferences.getMutableProperty(BasicPreferences.LAST_SELECTED_OBJECT));

    Bean<ClientsModel> clientsModel = BeanHolder.create(ClientsModel.class, domainModel
        .getProperty(PrimaryDomainModel.CLIENTS_MODEL));

    Bean<MySessionsModel2> mySessionsModel2 = BeanHolder.create(MySessionsModel2.class,
        domainModel.getProperty(XAdminDomainModel.MY_SESSIONS_MODEL2));
    // The session instance list is held inside a property value; IndirectObservableList exposes it
    // as a single ObservableList for the client tree.
    ObservableList<XSessionInstance> sessionInstances = IndirectObservableList
        .create(mySessionsModel2.getProperty(MySessionsModel2.SESSION_INSTANCE_LIST));

    Bean<ClientPanePreferences> clientPanePreferences = preferences
        .getBeanProperty(BasicPreferences.CLIENT_PANE_PREFERENCES);
    // Each definition presentation edits the DEFINITION of the selection seen as its own node
    // type, so changing the selection changes which definition the editor is bound to.
    Bean<XClientTemplateNode> clientTemplateNode = BeanHolder.create(XClientTemplateNode.class,
        Expression.cast(XClientTemplateNode.class, selection));
    Bean<ClientDefinition> clientDefinition = clientTemplateNode.getBeanProperty(XClientTemplateNode.DEFINITION);

    // The client editor receives the two dialog open commands and the SOCKS builder so it can
    // launch those dialogs from within a client definition.
    this.clientDefinitionPresentation = new ClientDefinitionPresentation(
        ApplicationType.X_ADMIN,
        executors,
        clientsModel,
        clientDefinition,
        clientPanePreferences,
        trustedHostsDialog.getOpenCommand(),
        userKeySourcesDialog.getOpenCommand(),
        socksProxyDialogBuilder,
        Expression.TRUE);
    
    // XDMCP follows the same cast-then-DEFINITION pattern as clients.
    Bean<XDMCPTemplateNode> xdmcpTemplateNode = BeanHolder.create(XDMCPTemplateNode.class,
        Expression.cast(XDMCPTemplateNode.class, selection));
    Bean<XDMCPDefinition> xdmcpDefinition = xdmcpTemplateNode.getBeanProperty(XDMCPTemplateNode.DEFINITION);
    this.xdmcpDefinitionPresentation = new XDMCPDefinitionPresentation(
        clientsModel,
        xdmcpDefinition,
        Expression.TRUE);
    
    // Launch groups follow the same pattern, cast from the shared selection to
    // LaunchGroupTemplateNode.
    Bean<LaunchGroupTemplateNode> launchGroupTemplateNode = BeanHolder.create(LaunchGroupTemplateNode.class,
        Expression.cast(LaunchGroupTemplateNode.class, selection));
    Bean<LaunchGroupDefinition> launchGroupDefinition = launchGroupTemplateNode.getBeanProperty(
        LaunchGroupTemplateNode.DEFINITION);
    
    Bean<LaunchGroupPanePreferences> launchGroupPanePreferences =
        preferences.getBeanProperty(BasicPreferences.LAUNCH_GROUP_PANE_PREFERENCES);
    
    // The property path goes through two steps, LAUNCH_GROUPS_MODEL and then LAUNCH_REF_LIST,
    // giving the value that holds the launch reference list.
    Value<ObservableList<ModelReference<AbstractIdentifiableModel>>> launchRefList =
        domainModel.getProperty(PrimaryDomainModel.LAUNCH_GROUPS_MODEL, LaunchGroupsModel.LAUNCH_REF_LIST);
   
    this.launchGroupDefinitionPresentation = new LaunchGroupDefinitionPresentation(
        launchGroupDefinition,
        launchGroupPanePreferences,
        IndirectObservableList.create(launchRefList),
        Expression.TRUE);

    // Session templates use the same cast pattern; the session preferences come from
    // XManagerPreferences keys rather than BasicPreferences.
    Bean<XSessionTemplateNode> sessionDefinitionNode = BeanHolder.create(XSessionTemplateNode.class,
        Expression.cast(XSessionTemplateNode.class, selection));
    Bean<SessionPanePreferences> sessionPanePreferences = preferences
        .getBeanProperty(XManagerPreferences.SESSION_PANE_PREFERENCES);
    Bean<BuildFontsDirPreferences> buildFontsDirPreferences = preferences.getBeanProperty(
        XManagerPreferences.BUILD_FONTS_DIR_PREFERENCES);
    // The three command slots get NullCommand instances, and the session definitions model comes
    // straight from the domain model.
    this.sessionDefinitionPresentation = new SimpleSessionDefinitionPresentation(ApplicationType.X_ADMIN,
        sessionDefinitionNode.getBeanProperty(XSessionTemplateNode.DEFINITION),
        sessionPanePreferences,
        buildFontsDirPreferences,
        domainModel.getBeanProperty(PrimaryDomainModel.SESSION_DEFINITIONS_MODEL),
        NullCommand.getInstance(),
        NullCommand.getInstance(),
        NullCommand.getInstance(),
        connectedToDomain,
        executors);

    // The client tree is given the session instances, the prompter and the client definition
    // presentation built above; this is why definition presentations are constructed first.
    this.clientTreePresentation = new ClientTreePresentation(clientsModel,
        domainModel.getBeanProperty(PrimaryDomainModel.CLIENT_TEMPLATES_MODEL),
        sessionInstances,
        connectedToDomain,
        prompter,
        null,
        clientDefinitionPresentation);

    // The session tree takes the session model bean directly rather than a property read from the
    // domain model.
    this.mySessionsTreePresentation = new MySessionsTreePresentation(ApplicationType.X_ADMIN,
        mySessionsModel2,
        prompter,
        null,
        connectedToDomain,
        sessionDefinitionPresentation,
        executors);
    
    // The XDMCP connections model is wrapped through BeanHolder in the same way as the clients
    // model.
    this.xdmcpTreePresentation = new XDMCPTreePresentation(ApplicationType.X_ADMIN,
        BeanHolder.create(XDMCPConnectionsModel.class, domainModel.getProperty(
            PrimaryDomainModel.XDMCP_MODEL)),
        domainModel.getBeanProperty(PrimaryDomainModel.XDMCP_TEMPLATES_MODEL),
        connectedToDomain,
        prompter,
        null,
        xdmcpDefinitionPresentation);
    
    this.launchGroupTreePresentation = new LaunchGroupTreePresentation(
        BeanHolder.create(LaunchGroupsModel.class, domainModel.getProperty(
            PrimaryDomainModel.LAUNCH_GROUPS_MODEL)),
        domainModel.getBeanProperty(PrimaryDomainModel.LAUNCH_GROUP_TEMPLATES_MODEL),
        connectedToDomain,
        prompter,
        null,
        launchGroupDefinitionPresentation);

    // Colour schemes, keyboard maps, fonts, trusted hosts and SOCKS proxies each pair a
    // domain-model bean with its XAdminPreferences bean and share the enabled flag.
    this.colorSchemesPresentation = new ColorPresentation(executors,
        domainModel.getBeanProperty(XAdminDomainModel.COLOR_SCHEMES_MODEL),
        preferences.getBeanProperty(XAdminPreferences.COLOR_PREFERENCES),
        prompter, enabled);

    this.keyboardMapsPresentation = new KeyboardMapsPresentation(executors,
        domainModel.getBeanProperty(XAdminDomainModel.KEYBOARD_MAPS_MODEL),
        preferences.getBeanProperty(XAdminPreferences.KEYBOARD_MAP_PREFERENCES),
        prompter, enabled);

    this.fontCollectionsPresentation = new FontPresentation(prompter,
        domainModel.getBeanProperty(XAdminDomainModel.FONT_COLLECTIONS_MODEL),
        preferences.getBeanProperty(XAdminPreferences.FONT_PREFERENCES),
        enabled);
    
    // This trusted hosts list reads XAdminDomainModel.TRUSTED_HOSTS, separate from the dialog
    // built above from PrimaryDomainModel.TRUSTED_HOSTS.
    this.trustedHostsPresentation = new TrustedHostsPresentation(executors,
        domainModel.getBeanProperty(XAdminDomainModel.TRUSTED_HOSTS),
        preferences.getBeanProperty(XAdminPreferences.HOST_KEY_PREFERENCES),
        enabled);

    this.socksProxyPresentation = new SocksProxyConfsPresentation(executors,
        null,
        domainModel.getBeanProperty(XAdminDomainModel.SOCKS_PROXIES),
        preferences.getBeanProperty(XAdminPreferences.SOCKS_PROXY_PREFERENCES),
        null,
        enabled);

    // Every tree and list presentation must register its selection here for the shared selection,
    // and everything derived from it, to follow that presentation.
    selection.addTree(clientTreePresentation.getSelection());
    selection.addTree(xdmcpTreePresentation.getSelection());
    selection.addTree(launchGroupTreePresentation.getSelection());
    selection.addTree(mySessionsTreePresentation.getSelection());
    selection.addList(colorSchemesPresentation.getSelection());
    selection.addList(keyboardMapsPresentation.getSelection());
    selection.addList(fontCollectionsPresentation.getSelection());
    selection.addList(trustedHostsPresentation.getSelection());
    selection.addList(socksProxyPresentation.getSelection());
    // Called only after all nine sources are registered, so the selection can be settled against
    // the complete set.
    selection.ensureSelection();

    // Built after registration so the editor value observes the fully wired selection.
    selectionEditor = createSelectionEditor(selection);

    // Maps the selected type to the bean that carries PUBLIC and READONLY. A plain identifiable
    // model maps to itself. A template node maps through TEMPLATE and then DEFINITION; for
    // example, selecting an XClientTemplateNode yields that template's client definition, so the
    // check box edits the definition rather than the node.
    InstanceOfBeanCompositor<AbstractIdentifiableModel> compositor = new InstanceOfBeanCompositor<AbstractIdentifiableModel>(
        selection,
        Arrays.asList(
            InstanceOfBeanCompositor.mapping(AbstractIdentifiableModel.class, Expression
                .castBean(AbstractIdentifiableModel.class, selection)),
            InstanceOfBeanCompositor.mapping(XSessionTemplateNode.class, Expression
                .castBean(XSessionTemplateNode.class, selection)
                .getBeanProperty(XSessionTemplateNode.TEMPLATE, XSessionTemplate.DEFINITION)),
            InstanceOfBeanCompositor.mapping(XClientTemplateNode.class, Expression
                .castBean(XClientTemplateNode.class, selection)
                .getBeanProperty(XClientTemplateNode.TEMPLATE, XClientTemplate.DEFINITION)),
            InstanceOfBeanCompositor.mapping(XDMCPTemplateNode.class, Expression
                .castBean(XDMCPTemplateNode.class, selection)
                .getBeanProperty(XDMCPTemplateNode.TEMPLATE, XDMCPTemplate.DEFINITION)),
            InstanceOfBeanCompositor.mapping(LaunchGroupTemplateNode.class, Expression
                .castBean(LaunchGroupTemplateNode.class, selection)
                .getBeanProperty(LaunchGroupTemplateNode.TEMPLATE, LaunchGroupTemplate.DEFINITION))
        ));
    // The composite value turns the compositor's per-type choice into one value, wrapped as a bean
    // so its properties can be bound.
    CompositeValue<AbstractIdentifiableModel> compositeValue = CompositeValue.create(compositor);
    Bean<AbstractIdentifiableModel> selectedItemBean = BeanHolder.create(AbstractIdentifiableModel.class,
        compositeValue);
    // The check box is enabled only when enabled is true and the selected item is not read-only;
    // for example, enabled true with READONLY true gives and(true, false), so it is disabled.
    selectionPublic = CheckComponent.create(
        selectedItemBean.getMutableProperty(AbstractIdentifiableModel.PUBLIC),
        Expression.and(enabled, Expression.not(selectedItemBean
            .getProperty(AbstractIdentifiableModel.READONLY))));

    // The session tree's clone command fills the session template slot, while the session
    // instance, font, trusted host and SOCKS proxy slots are null, so those types get no clone
    // command.
    genericCloneCommand = createGenericCommand(selection,
        mySessionsTreePresentation.getCloneCommand(),
        null,
        clientTreePresentation.getCloneCommand(),
        xdmcpTreePresentation.getCloneCommand(),
        launchGroupTreePresentation.getCloneCommand(),
        colorSchemesPresentation.getCloneCommand(),
        keyboardMapsPresentation.getCloneCommand(),
        null, null, null);

    // Delete covers every type except session instances, whose slot is null.
    genericDeleteCommand = createGenericCommand(selection,
        mySessionsTreePresentation.getDeleteCommand(),
        null,
        clientTreePresentation.getDeleteCommand(),
        xdmcpTreePresentation.getDeleteCommand(),
        launchGroupTreePresentation.getDeleteCommand(),
        colorSchemesPresentation.getDeleteCommand(),
        keyboardMapsPresentation.getDeleteCommand(),
        fontCollectionsPresentation.getDeleteCommand(),
        trustedHostsPresentation.getDeleteCommand(),
        socksProxyPresentation.getDeleteCommand());

    // Move up follows the same slot order as delete, with only the session instance slot null.
    genericMoveUpCommand = createGenericCommand(selection,
        mySessionsTreePresentation.getUpCommand(),
        null,
        clientTreePresentation.getUpCommand(),
        xdmcpTreePresentation.getUpCommand(),
        launchGroupTreePresentation.getUpCommand(),
        colorSchemesPresentation.getUpCommand(),
        keyboardMapsPresentation.getUpCommand(),
        fontCollectionsPresentation.getUpCommand(),
        trustedHostsPresentation.getUpCommand(),
        socksProxyPresentation.getUpCommand());

    // Move down mirrors move up slot for slot.
    genericMoveDownCommand = createGenericCommand(selection,
        mySessionsTreePresentation.getDownCommand(),
        null,
        clientTreePresentation.getDownCommand(),
      xdmcpTreePresentation.getDownCommand(),
      launchGroupTreePresentation.getDownCommand(),
      colorSchemesPresentation.getDownCommand(),
      keyboardMapsPresentation.getDownCommand(),
      fontCollectionsPresentation.getDownCommand(),
      trustedHostsPresentation.getDownCommand(),
      socksProxyPresentation.getDownCommand());
  }

  // The check box is bound to whichever item the shared selection currently resolves to.
  public CheckComponent getSelectionPublic() {
    return selectionPublic;
  }

  public MySessionsTreePresentation getMySessionsTreePresentation() {
    return mySessionsTreePresentation;
  }

  public SimpleSessionDefinitionPresentation getSessionDefinitionPresentation() {
    return sessionDefinitionPresentation;
  }

  public ClientTreePresentation getClientTreePresentation() {
    return clientTreePresentation;
  }
  
  public XDMCPTreePresentation getXdmcpTreePresentation() {
    return xdmcpTreePresentation;
  }

  public LaunchGroupTreePresentation getLaunchGroupTreePresentation() {
    return launchGroupTreePresentation;
  }

  public ClientDefinitionPresentation getClientDefinitionPresentation() {
    return clientDefinitionPresentation;
  }
  
  public XDMCPDefinitionPresentation getXdmcpDefinitionPresentation() {
    return xdmcpDefinitionPresentation;
  }

  public LaunchGroupDefinitionPresentation getLaunchGroupDefinitionPresentation() {
    return launchGroupDefinitionPresentation;
  }

  public ColorPresentation getColorSchemesPresentation() {
    return colorSchemesPresentation;
  }

  public KeyboardMapsPresentation getKeyboardMapsPresentation() {
    return keyboardMapsPresentation;
  }

  public FontPresentation getFontCollectionsPresentation() {
    return fontCollectionsPresentation;
  }

  public TrustedHostsPresentation getTrustedHostsPresentation() {
    return trustedHostsPresentation;
  }

  public SocksProxyConfsPresentation getSocksProxyPresentation() {
    return socksProxyPresentation;
  }

  // The editor value changes as the selection changes type, for example from a client node to a
  // colour scheme.
  public Value<Editor> getSelectionEditor() {
    return selectionEditor;
  }

  // The generic commands follow the shared selection, so one toolbar action reaches the right
  // presentation for any selected type.
  public Command<IdentifiableBean> getGenericCloneCommand() {
    return genericCloneCommand;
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

  // Builds a command that forwards to the command mapped to the selected item's class. Parameters
  // come in a fixed slot order that callers must keep, and a null slot means that type has no
  // command. The parameter order differs from the mapping order below, so each mapping must be
  // checked against its parameter name rather than its position.
  private static <Type> IndirectCommand<Type> createGenericCommand(
      Value<IdentifiableBean> selection,
      @Nullable Command<? extends Type> mySessionTemplateNodeCommand,
      @Nullable Command<? extends Type> mySessionInstanceNodeCommand,
      @Nullable Command<? extends Type> clientTemplateNodeCommand,
      @Nullable Command<? extends Type> xdmcpCommand,
      @Nullable Command<? extends Type> launchGroupCommand,
      @Nullable Command<? extends Type> colorSchemeCommand,
      @Nullable Command<? extends Type> keyboardMapsCommand,
      @Nullable Command<? extends Type> fontCollectionCommand,
      @Nullable Command<? extends Type> trustedHostCommand,
      @Nullable Command<? extends Type> socksProxyCommand)
  {
    // The raw List cast lets mappings typed with Command<? extends Type> be passed where mappings
    // of Command<Type> are expected; the conversion is unchecked.
    InstanceOfCompositor<Command<Type>> compositor = new InstanceOfCompositor<Command<Type>>(selection,
        (List) Arrays.asList(
            InstanceOfCompositor.mapping(XClientTemplateNode.class, clientTemplateNodeCommand),
            InstanceOfCompositor.mapping(XSessionTemplateNode.class, mySessionTemplateNodeCommand),
            InstanceOfCompositor.mapping(XSessionInstanceNode.class, mySessionInstanceNodeCommand),
            InstanceOfCompositor.mapping(XDMCPTemplateNode.class, xdmcpCommand),
            InstanceOfCompositor.mapping(LaunchGroupTemplateNode.class, launchGroupCommand),
            InstanceOfCompositor.mapping(ColorScheme.class, colorSchemeCommand),
            InstanceOfCompositor.mapping(KeyboardMap.class, keyboardMapsCommand),
            InstanceOfCompositor.mapping(FontCollectionDefinition.class, fontCollectionCommand),
            InstanceOfCompositor.mapping(TrustedHost.class, trustedHostCommand),
            InstanceOfCompositor.mapping(SocksProxyDefinition.class, socksProxyCommand)
        ));
    // CommandValue wraps the compositor's current choice as a command in its own right.
    return new CommandValue<Type>(compositor);
  }

  // Maps each selectable class to its Editor constant. There is no entry for XSessionInstanceNode,
  // so a selected session instance matches none of these mappings.
  private static Value<Editor> createSelectionEditor(Value<IdentifiableBean> selection) {
    InstanceOfCompositor<Editor> compositor = new InstanceOfCompositor<Editor>(selection,
        Arrays.asList(
            InstanceOfCompositor.mapping(XSessionTemplateNode.class, Editor.SessionDefinition),
            InstanceOfCompositor.mapping(XClientTemplateNode.class, Editor.ClientDefinition),
            InstanceOfCompositor.mapping(XDMCPTemplateNode.class, Editor.XDMCPDefinition),
            InstanceOfCompositor.mapping(LaunchGroupTemplateNode.class, Editor.LaunchGroupDefinition),
            InstanceOfCompositor.mapping(ColorScheme.class, Editor.ColorScheme),
            InstanceOfCompositor.mapping(KeyboardMap.class, Editor.KeyboardMap),
            InstanceOfCompositor.mapping(FontCollectionDefinition.class, Editor.FontCollection),
            InstanceOfCompositor.mapping(TrustedHost.class, Editor.TrustedHostKey),
            InstanceOfCompositor.mapping(SocksProxyDefinition.class, Editor.SocksProxy)
        ));
    // The resulting value is derived from the selection through the compositor.
    return CompositeValue.create(compositor);
  }
}
