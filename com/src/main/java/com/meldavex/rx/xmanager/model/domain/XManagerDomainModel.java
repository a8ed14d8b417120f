package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.ColorSchemeEntry;
import com.meldavex.rx.identifiable.definition.FontCollectionEntry;
import com.meldavex.rx.identifiable.definition.KeyboardMapEntry;
import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.identifiable.definition.PreferredUserKeySettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.UserKeyPairSettings;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.definition.XManagerStateElement;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.identifiable.repository.command.ImportSettingsCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.status.ClientStarterStatusBean;
import com.meldavex.rx.identifiable.xml.SettingsFileReader;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ClientNotFoundError;
import com.meldavex.rx.messages.session.LaunchGroupNotFoundError;
import com.meldavex.rx.messages.session.SessionNotFoundError;
import com.meldavex.rx.messages.session.XDMCPDefinitionNotFoundError;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.ConfirmSessionClosePrompt;
import com.meldavex.rx.xmanager.model.IHasDefinition;
import com.meldavex.rx.xmanager.model.RWebTokenFactory;
import com.meldavex.rx.xmanager.model.app.BackgroundTaskListWatcher;
import com.meldavex.rx.xmanager.model.app.IApplicationModelControl;
import com.meldavex.rx.xmanager.model.client.XClientTemplate;
import com.meldavex.rx.xmanager.model.factory.SessionDefinitionFactory;
import com.meldavex.rx.xmanager.model.factory.XDMCPDefinitionFactory;
import com.meldavex.rx.xmanager.model.keys.PreferredUserKeysModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplate;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.OnClosingSessionWindowType;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.model.serializer.SessionDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.XDMCPDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.XManagerStateSerializer;
import com.meldavex.rx.xmanager.model.session.MySessionsModel2;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.SharedSessionsModel;
import com.meldavex.rx.xmanager.model.session.XManagerSessionInstancesModel;
import com.meldavex.rx.xmanager.model.session.XSessionActionsFactory;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionTask;
import com.meldavex.rx.xmanager.model.session.XSessionTemplate;
import com.meldavex.rx.xmanager.model.session.XSessionTemplatesModel;
import com.meldavex.rx.xmanager.model.state.XManagerState;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplate;
import com.meldavex.rx.xmanager.worker.MigrateSettingsWorker;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.XServerTracker;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The Domain model for XManager.
 */
public class XManagerDomainModel extends PrimaryDomainModel {
    /** Logger */
    private static final Logger logger = LogManager.getLogger();

    /** Property for getting the MySessionsModel2 model */
    public static final Property<XManagerDomainModel, MySessionsModel2> MY_SESSIONS_MODEL2 =
            Property.get(XManagerDomainModel.class, MySessionsModel2.class, "mySessionsModel2");
    /** Property for getting the SharedSessionsModel model */
    public static final Property<XManagerDomainModel, SharedSessionsModel> SHARED_SESSIONS_MODEL =
            Property.get(XManagerDomainModel.class, SharedSessionsModel.class, "sharedSessionsModel");
    /** Property for getting the model that manages the user's preferred keys */
    public static final Property<XManagerDomainModel, PreferredUserKeysModel> PREFERRED_USER_KEYS_MODEL =
            Property.get(XManagerDomainModel.class, PreferredUserKeysModel.class, "preferredUserKeysModel");
    /** Property for getting the map of Xserver's managed by the tracker */
    public static final Property<XManagerDomainModel, ObservableMap<UUID, XServer>> LOCAL_X_SERVERS =
            Property.get(XManagerDomainModel.class, ObservableMap.class, "localXServers");

    private final XManagerPreferences preferences;
    private final ObservableMap<UUID, XServer> localXServers;

    private final XSessionTemplatesModel sessionTemplatesModel;
    private final XManagerSessionInstancesModel sessionInstancesModel;

    private final MySessionsModel2 mySessionsModel2;        ///< View for map created by MySessions
    private final SharedSessionsModel sharedSessionsModel;  ///< View for map created by SharedSessions
    private final PreferredUserKeysModel preferredUserKeysModel;  ///< Model that manages the user's preferred keys
    private boolean firstLogin;

    /**
     * Constructor
     *
     * @param applicationType The type of the application
     * @param nodes The nodes model
     * @param executors The task executors
     * @param preferences The XManager preferences
     * @param domainURL the domain url
     * @param subject The subject of the user that logged in
     * @param userId The user id
     * @param userName The user name
     * @param applicationModelControl The application model control
     * @param xSessionActionsFactory Allows the application level to create a preferredUserKeysModel
     */
    public XManagerDomainModel(ApplicationType applicationType,
                               final DomainForUser domainForUser,
                               final Nodes nodes,
                               final TaskExecutors executors,
                               final RWebTokenFactory rwebTokenFactory,
                               final String domainURL,
                               final Subject subject,
                               final UUID userId,
                               final String userName,
                               final XManagerPreferences preferences,
                               final boolean isFIPS,
                               final XSessionActionsFactory xSessionActionsFactory,
                               final IApplicationModelControl applicationModelControl) {
        super(applicationType, domainForUser, nodes, executors, rwebTokenFactory, domainURL, subject, userId, userName, isFIPS, xSessionActionsFactory, applicationModelControl);

        this.preferences = preferences;

        // add additional categories to the default list
        categories.add(XManagerStateSettings.class);
        categories.add(UserKeyPairSettings.class);
        categories.add(PreferredUserKeySettings.class);
        categories.add(ClientStarterStatusBean.class);

        // The map comes from the process-wide tracker singleton, so it is shared with the tracker
        // rather than built for this domain.
        localXServers = XServerTracker.getInstance().getXServerSet();

        // build the AC Keys Model
        preferredUserKeysModel = xSessionActionsFactory.buildPreferredUserKeysModel(this);

        // Built in dependency order: MySessionsModel2 takes both the templates and instances
        // models, SharedSessionsModel the instances model.
        sessionTemplatesModel = new XSessionTemplatesModel(getRepository(), sessionActions);
        sessionInstancesModel = new XManagerSessionInstancesModel(this, sessionActions);
        mySessionsModel2 = new MySessionsModel2(this, sessionTemplatesModel, sessionInstancesModel, applicationType);
        sharedSessionsModel = new SharedSessionsModel(this, sessionInstancesModel);

        // The current preference seeds the flag, and the listener keeps sessionActions in step
        // with later changes to it.
        sessionActions.setTokenDisconnect(preferences.isTokenDisconnect());
        preferences.addPropertyChangeListener(BasicPreferences.TOKEN_DISCONNECT.getName(), sessionActions);
    }

    @Override
    protected void connectImpl() throws InterruptedException, RXException {
        super.connectImpl();

        // create defaults on foreground thread to eliminate sync problems
        getExecutors().getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                createUserDefaults();
            }
        });
    }

    /**
     * Foreground thread only. A user with no XManagerState yet gets exactly one, with an ACL for
     * their own user id, and firstLogin records whether that happened on this connect.
     */
    private void createUserDefaults() {
        getExecutors().verifyForegroundThread();
        /*
         * Using the AWT editing model, there is no publicly visible interface for detecting whether a map is empty before
         * connection.
         */
        final MutableMap<UUID, XManagerState> map = getRepository().getMutableMap(XManagerState.class);
        // Reassigned on every connect, so it reflects the most recent one.
        firstLogin = map.isEmpty();

        if (firstLogin) {
            final XManagerStateElement element = XManagerStateElement.create();

            // Content
            final RxAclElement acl = RxAclElement.create(new RxUserPrincipal(getUserId()));

            final XManagerStateSettings settings = XManagerStateSettings.create(acl, element);

            final XManagerStateSerializer serializer = new XManagerStateSerializer(getExecutors(), getRepository(), getSubject());

            final XManagerState model = serializer.deserialize(settings);

            map.put(model.getId(), model);
        }
    }

    @Override
    public boolean promptForDisconnect(final UserPrompter prompter) {
        // Short-circuit: session instances are asked only if the base model agrees to disconnect,
        // so a refusal there means no second prompt.
        return super.promptForDisconnect(prompter) && sessionInstancesModel.promptForDisconnect(prompter);
    }

    @Override
    protected void disconnectImpl() {
        // Session instances are disconnected before the base class tears down the rest of the
        // domain.
        sessionInstancesModel.disconnect();

        super.disconnectImpl();
    }

    /**
     * Get session list
     *
     * @return an observable list of session status's
     */
    @Override
    public ObservableList<XSessionInstance> getSessionList() {
        return sessionInstancesModel.getSessionList();
    }

    /**
     * @return true if the application runs in standalone mode.
     */
    public boolean isStandalone() {
        return getApplicationType().isStandaloneMode();
    }

    /**
     * @return true if RX or RWS and are in edit mode
     */
    @Override
    protected boolean isRwebEditMode() {
        return getApplicationType().isRwebEditMode();
    }

    /**
     * @return true if RX or RWS and are in user mode
     */
    public boolean isRwebUserMode() {
        return getApplicationType().isRwebUserMode();
    }

    /**
     * False until connect has run createUserDefaults.
     */
    public boolean isFirstLogin() {
        return firstLogin;
    }

    public XManagerPreferences getPreferences() {
        return preferences;
    }

    public final ObservableMap<UUID, XServer> getLocalXServers() {
        return localXServers;
    }

    public XSessionTemplatesModel getSessionTemplatesModel() {
        return sessionTemplatesModel;
    }

    public XManagerSessionInstancesModel getSessionInstancesModel() {
        return sessionInstancesModel;
    }

    /**
     * Gets the model for the MySessionTemplates view.
     *
     * @return The model.
     */
    public final MySessionsModel2 getMySessionsModel2() {
        return mySessionsModel2;
    }

    /**
     * Gets the model for the SharedSessionTemplates view.
     *
     * @return The model.
     */
    public final SharedSessionsModel getSharedSessionsModel() {
        return sharedSessionsModel;
    }

    /**
     * Gets the model that manages the user's preferred keys for the app domain
     *
     * @return The preferredUserKeysModel.
     */
    public final PreferredUserKeysModel getPreferredUserKeysModel() {
        return preferredUserKeysModel;
    }

    /**
     * Migrate settings worker
     *
     * @param prompter Use the specified prompter to get user input.
     * @return a worker to provide status on the task
     */
    public BackgroundTask<Void> migrateSettings(final UserPrompter prompter) {
        getExecutors().verifyForegroundThread();
        // Commit the editor before the migration is run
        final AWTBeanEditor editor = getEditor();
        // Pending edits are committed first so the migration runs against the committed repository
        // state.
        editor.commit();
        return MigrateSettingsWorker.execute(getExecutors(), editor,prompter);
    }

    /**
     * Imports settings from a file or URL
     *
     * @param fileOrURL Unparsed string representing the settings file to import.
     * @return a worker to provide status on the task
     */
    public BackgroundTask<Void> importSettings(final String fileOrURL) {
        getExecutors().verifyForegroundThread();

        return ImportSettingsFileWorker.execute(getExecutors(), getEditor(), fileOrURL);
    }

    /**
     * Start a client.
     *
     * @param clientName The name of the client
     * @param clientOwnerName The optional user or group owner of the client
     * @param prompter The user prompter
     * @return the worker to provide status on start client task
     */
    @Nullable
    public BackgroundTask<Void> startClient(final String clientName,
                                            @Nullable final String clientOwnerName,
                                            final UserPrompter prompter) {
        getExecutors().verifyForegroundThread();

        // find the client template with the given name
        final XClientTemplate client = findTemplate(clientName, clientOwnerName, getClientTemplatesModel().getList());

        if (client != null) {
            return client.start(prompter);
        }
        else {
            prompter.prompt(new MessagePrompt(new ClientNotFoundError(clientName, clientOwnerName)));
            return null;
        }
    }

    /**
     * Start a session.
     *
     * @param sessionName The name of the session
     * @param sessionOwnerName The optional user or group owner of the session
     * @param prompter The user prompter
     * @return the worker to provide status on start session task
     */
    @Nullable
    public BackgroundTask<Void> startSession(final String sessionName,
                                             @Nullable final String sessionOwnerName,
                                             final UserPrompter prompter) {
        // find the session template with the given name
        final XSessionTemplate session = findTemplate(sessionName, sessionOwnerName, getSessionTemplatesModel().getList());

        if (session != null) {
            return session.start(prompter);
        }
        else {
            // A null owner is shown as "---" in session and XDMCP errors; the client and
            // launch-group errors receive null as is.
            prompter.prompt(new MessagePrompt(new SessionNotFoundError(sessionName, (sessionOwnerName == null) ? "---" : sessionOwnerName)));
            return null;
        }
    }

    /**
     * Start an XDMCP Definition
     *
     * @param xdmcpDefinitionName the name of the xdmcp definition
     * @param xdmcpOwnerName the name of the xdmcp owner
     * @param prompter the user prompter
     * @return the worker to provide status on the start xdmcp task
     */
    @Nullable
    public BackgroundTask<Void> startXDMCPDefinition(final String xdmcpDefinitionName,
                                                     @Nullable final String xdmcpOwnerName,
                                                     final UserPrompter prompter) {
        // find the xdmcp template with the given name
        final XDMCPTemplate xdmcpTemplate = findTemplate(xdmcpDefinitionName, xdmcpOwnerName, getXdmcpTemplatesModel().getList());

        if (xdmcpTemplate != null) {
            return xdmcpTemplate.start(prompter);
        }
        else {
            String[] args;
            String  sessionName;
            final XDMCPDefinition xdmcpDefinition;
            // The name doubles as a comma-separated spec of type, host, timeout, last action and
            // session template, lowercased before splitting so keywords match in any case. For
            // example "Direct,host1,30,reset,Work" gives args
            // ["direct","host1","30","reset","work"]. String.split drops trailing empty fields, so
            // "b,," yields only ["b"], while an empty middle field as in "b,,10" keeps args[1] as
            // "".
            args = xdmcpDefinitionName.toLowerCase(Locale.getDefault()).split(",");

            // Get Definition Name, this will always be last
            sessionName = xdmcpDefinitionName.substring(xdmcpDefinitionName.lastIndexOf(",") + 1);

            // Create placeholder XDMCP Definition and Session Definition
            final XDMCPDefinitionSerializer xdmcpSerializer = getEditor().getSerializers().getSerializer(XDMCPDefinitionSerializer.class);
            final XDMCPDefinitionFactory xdmcpFactory = new XDMCPDefinitionFactory(getSubject(), xdmcpSerializer);
            xdmcpDefinition = xdmcpFactory.create();

            // Create placeholder session definition for later if not in list
            SessionDefinition sessionDefinition = null;

            // Set XDMCPType
            switch (args[0]) {
                case "d":
                case "direct":
                    xdmcpDefinition.setXdmcpType(XDMCPType.DIRECT);
                    break;
                case "b":
                case "broadcast":
                    xdmcpDefinition.setXdmcpType(XDMCPType.BROADCAST);
                    break;
                case "i":
                case "indirect":
                    xdmcpDefinition.setXdmcpType(XDMCPType.INDIRECT);
                    break;
                default:
                    xdmcpDefinition.setXdmcpType(XDMCPType.NONE);
                    break;
            }

            // Optional Host or Broadcast Parameter
            if (args.length >= 2) {
                switch (xdmcpDefinition.getXdmcpType()) {
                    case DIRECT:
                    case INDIRECT:
                        xdmcpDefinition.setXdmcpHost(args[1]);
                        break;
                    case BROADCAST:
                        // An empty broadcast field leaves the factory's broadcast address in
                        // place; for DIRECT and INDIRECT the host is set even when the field is
                        // empty.
                        if(args[1].length() > 0) {
                            xdmcpDefinition.setXdmcpBroadcastAddress(args[1]);
                        }
                        break;
                    default: break;
                }
            }

            // Set the timeout
            if (args.length >= 3) {
                try {
                    // A non-numeric timeout is ignored and the factory default stays; any parsed
                    // integer is passed on as is.
                    xdmcpDefinition.setXdmcpTimeout(Integer.parseInt(args[2]));
                }
                catch (final NumberFormatException nfe) {
                    // Nothing
                }
            }

            // Set the last client action
            LastClientActionType lastClientActionType = LastClientActionType.StopSessionAndExit;

            if (args.length >= 4) {
                switch (args[3]) {
                    case "n":
                    case "nothing":
                        lastClientActionType = LastClientActionType.DoNothing;
                        break;
                    case "r":
                    case "reset":
                        lastClientActionType = LastClientActionType.ResetSession;
                        break;
                    case "s":
                    case "stop":
                        lastClientActionType = LastClientActionType.ExitSession;
                        break;
                    case "e":
                    case "exit":
                        lastClientActionType = LastClientActionType.StopSessionAndExit;
                        break;
                    default: break;
                }
            }

            // 5th Parameter is Session Template Name
            if (args.length >= 5) {
                try {
                    // findTemplate returns null when nothing matches and the cast passes null
                    // through, so a missing template surfaces as the NullPointerException from
                    // getDefinition and is reported below. This lookup passes no owner, so a
                    // template of any owner can match.
                    sessionDefinition = findTemplate(sessionName, null, getSessionTemplatesModel().getList()).getDefinition();
                }
                catch (final NullPointerException npe) {
                    logger.error("Session Definition " + sessionName + " could not be found.");

                    // The error names args[4], the lowercased field, rather than sessionName.
                    prompter.prompt((new MessagePrompt(new XDMCPDefinitionNotFoundError(args[4], (xdmcpOwnerName == null) ? "---" : xdmcpOwnerName))));
                    return null;
                }
            }

            if (xdmcpDefinition.getXdmcpType() == XDMCPType.NONE) {
                prompter.prompt(new MessagePrompt(new XDMCPDefinitionNotFoundError(xdmcpDefinitionName, (xdmcpOwnerName == null) ? "---" : xdmcpOwnerName)));
                return null;
            }
            else {
                return startXdmcpSession(xdmcpDefinition, lastClientActionType, prompter, sessionDefinition);
            }
        }
    }

    /**
     * Start a Launch Group.
     *
     * @param launchGroupName The name of the Launch Group
     * @param launchGroupOwnerName The optional user or group owner of the Launch Group
     * @param prompter The user prompter
     * @return the worker to provide status on start Launch Group task
     */
    @Nullable
    public BackgroundTask<Void> startLaunchGroup(final String launchGroupName,
                                             @Nullable final String launchGroupOwnerName,
                                             final UserPrompter prompter) {
        // find the launch group template with the given name
        final LaunchGroupTemplate launchGroup = findTemplate(launchGroupName, launchGroupOwnerName, getLaunchGroupTemplatesModel().getList());

        if (launchGroup != null) {
            return launchGroup.start(prompter);
        }
        else {
            prompter.prompt(new MessagePrompt(new LaunchGroupNotFoundError(launchGroupName, launchGroupOwnerName)));
            return null;
        }
    }

    /**
     * Start an XDMCP session with the given Definition
     *
     * @param xdmcpDefinition The Definition to connect to
     * @param lastClientActionType The action to take when the last client closes
     * @param prompter The user prompter
     * @param sessionDefinition The session definition to use, or null to create a temporary one
     * @return the task starting the session
     */
    public BackgroundTask<Void> startXdmcpSession(final XDMCPDefinition xdmcpDefinition, final LastClientActionType lastClientActionType, final UserPrompter prompter, final SessionDefinition sessionDefinition) {
        boolean isCreatedNew = false;
        SessionDefinition session = sessionDefinition;

        // Create a new Session Definition if none provided
        final SessionDefinitionSerializer sessionSerializer = getEditor().getSerializers().getSerializer(SessionDefinitionSerializer.class);
        final SessionDefinitionFactory sessionFactory = new SessionDefinitionFactory(getSubject(), sessionSerializer);

        // A null definition gets a temporary one named "XDMCP" in single-window mode carrying the
        // requested last-client action; a supplied definition is used as it is and
        // lastClientActionType is ignored.
        if (sessionDefinition == null) {
            isCreatedNew = true;
            session = sessionFactory.create();

            // Generate Session Definition name
            session.setName("XDMCP");

            // Set the default session definition to singleWindowMode = true
            session.setSingleWindowMode(true);

            // set lastClientAction if provided
            session.setLastClientAction(lastClientActionType);
        }

        // The start call receives only the XDMCP definition's id, so the definition is put into
        // the repository map beforehand and taken out again once the task has been returned. The
        // session definition is removed afterwards only when it was created here; a definition
        // supplied by the caller stays in the map.
        getRepository().getMap().put(session.getId(), session);
        getRepository().getMap().put(xdmcpDefinition.getId(), xdmcpDefinition);

        final XSessionTask task = sessionActions.startXDMCPSessionWithSessionDefinition(xdmcpDefinition.getId(), session, prompter);

        getRepository().getMap().remove(xdmcpDefinition.getId());

        if (isCreatedNew) {
            getRepository().getMap().remove(session.getId());
        }

        return task;
    }

    /**
     * Called when the presentation for an x server is closing.
     *
     * <P>This method may trigger session destruction prompts.</p>
     *
     * @param instanceId The id of the session instance
     * @param prompter The user prompter.
     * @return A background task for the operation or null.
     */
    @Nullable
    public BackgroundTask<Void> serverPresentationRootClosing(UUID instanceId, final UserPrompter prompter) {
        getExecutors().verifyForegroundThread();
        // decide what to do with this x server
        final OnClosingSessionWindowType onClosing = getPreferences().getOnClosingSessionWindow();

        final XSessionInstance session = sessionInstancesModel.getSessionMap().get(instanceId);

        if (session != null) {
            // When isUserOrHostNodeUser rejects the session owner's id, closing the window only
            // leaves the session, with no prompt and no change to preferences.
            if (isUserOrHostNodeUser(session.getStatus().getOwner().getId())) {

                //Check how many clients we have. If there's no clients, we want to automatically stop session
                int nClients = session.getStatus().getClientCount();

                final ConfirmSessionClosePrompt prompt = new ConfirmSessionClosePrompt();
                // Stays OK unless the Prompt branch asks the user; only a declined prompt makes
                // this method return null below.
                PromptResult result = PromptResult.OK;

                // Leaving is offered only for a session that is not local, and never in standalone
                // mode.
                prompt.setLeaveEnabled(!session.isLocal() && !isStandalone());

                // With no clients the session is stopped without asking, and remember-choice is
                // cleared so the preference is left unchanged.
                if (nClients == 0) {
                    prompt.setStop(true);
                    prompt.setRememberChoice(false);
                }
                else {
                    switch (onClosing) {
                        case StopSession:
                            prompt.setStop(true);
                            break;
                        case LeaveSession:
                            prompt.setStop(false);
                            break;
                        case Prompt:
                            result = prompter.prompt(prompt);
                            break;
                        default:
                            break;
                    }
                }

                if (result != PromptResult.OK) {
                    return null;
                }

                // Save prefs before doing the rest
                if (prompt.isRememberChoice()) {
                    preferences.setOnClosingSessionWindow(prompt.isStop() ? OnClosingSessionWindowType.StopSession : OnClosingSessionWindowType.LeaveSession);
                }

                final BackgroundTask<Void> worker;

                if (prompt.isStop()) {
                    worker = session.stop();
                }
                else {
                    worker = session.leave();
                }

                return worker;
            } else {
                return session.leave();
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the first template in list order whose definition name equals name exactly,
     * case-sensitive. A null ownerName matches any owner; otherwise the owner id looked up in the
     * users model must equal the definition's owner id. Foreground thread only, which also binds
     * the start methods that call it.
     */
    @Nullable
    private <ListType extends IHasDefinition>  ListType findTemplate(final String name, final @Nullable String ownerName, final ObservableList<ListType> list) {
        getExecutors().verifyForegroundThread();

        final UUID ownerId = ownerName != null ? getUsersModel().getUserId(ownerName) : null;

        for (final ListType template : list) {
            final AbstractIdentifiableModel definition = template.getDefinition();

            if (name.equals(definition.getName()) && (ownerId == null || ownerId.equals(definition.getOwnerId()))) {

                return template;
            }
        }

        return null;
    }

    //TODO replace this with a cleaner mapping of SessionTemplates to Instances
    private XSessionInstance findXSessionInstance(final XSessionTemplate template) {
        for (XSessionInstance instance : sessionInstancesModel.getSessionList()) {
            if (instance.getDefinitionId().equals(template.getId())){
                return instance;
            }
        }

        return null;
    }

    /**
     * Shutdown step run in the background: syncs with the foreground executor, gives other
     * background tasks up to 4 seconds to go idle, then asks application control to shut down in
     * either case.
     */
    private class SpawnShutdownRunnable extends BackgroundRunnable {

        private final UserPrompter prompter;
        private final BackgroundTaskListWatcher watcher;

        protected SpawnShutdownRunnable(final TaskExecutors executors, final UserPrompter prompter) {
            super("SpawnShutdownRunnable", executors, true);
            this.prompter = prompter;
            watcher = new BackgroundTaskListWatcher(XManagerDomainModel.this.getExecutors(), 1);
        }

        @Override
        protected void run() throws RXException, InterruptedException {
            //sync with foreground thread might take a while - be prepared for a timeout
            XManagerDomainModel.this.getExecutors().getForegroundExecutor().sync();

            try {
                // A timeout is only logged; shutdown proceeds with those tasks still running.
                watcher.waitForIdle(4, TimeUnit.SECONDS);
            } catch (final TimeoutException ignore) {
                logger.warn("Background tasks are still running when starting application shutdown");
            }
            XManagerDomainModel.this.applicationModelControl.shutdown(prompter);
        }
    }

    @Override
    public void notifySessionStarted(final UUID serverId, final SessionDefinition definition, final UserPrompter prompter) {
        // Only sessions whose last client action is StopSessionAndExit, outside rweb edit mode,
        // can lead to application shutdown.
        if (definition.getLastClientAction() == LastClientActionType.StopSessionAndExit && !isRwebEditMode()) {
            getSessionInstancesModel().getSessionMap().addMapListener(new MapListener<UUID, XSessionInstance>() {
                @Override
                public void added(final UUID key, final XSessionInstance value) {
                }

                @Override
                public void replaced(final UUID key, final XSessionInstance newValue, final XSessionInstance oldValue) {
                }

                @Override
                public void removed(final UUID key, final XSessionInstance value) {
                    // The listener removes itself as soon as the started server's instance is
                    // removed, whether or not shutdown follows. If other sessions are still in the
                    // map at that moment, ending them later does not shut down the application
                    // through this listener.
                    if (key.equals(serverId)) {
                        getSessionInstancesModel().getSessionMap().removeMapListener(this);

                        if (getSessionInstancesModel().getSessionMap().isEmpty()) {
                            // Shutdown is handed to the background executor because
                            // SpawnShutdownRunnable blocks while it syncs with the foreground
                            // executor and waits for other tasks.
                            getExecutors().getBackgroundExecutor().execute(new SpawnShutdownRunnable(getExecutors(), prompter));
                        }
                    }
                }
            });
        }
    }
    /**
     * Background worker that reads a settings file or URL, rewrites its UUIDs for the current
     * user, drops built-in entries and applies the result through the editor.
     */
    private static class ImportSettingsFileWorker extends BackgroundRunnable {
        private final String fileOrURL;
        private final AWTBeanEditor editor;

        /**
         * Factory method for worker
         *
         * @param executors  The executors.
         * @param editor The editor to use for the import.
         * @param fileOrURL  The path to the given profiles settings export file.
         *
         * @return a import worker
         */
        public static ImportSettingsFileWorker execute(final TaskExecutors executors,
                                                       final AWTBeanEditor editor,
                                                       final String fileOrURL) {
            // The task name is the MSG_ImportTask resource formatted with fileOrURL.
            final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

            final String name = MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("MSG_ImportTask")), fileOrURL);

            final ImportSettingsFileWorker worker = new ImportSettingsFileWorker(name, executors, editor, fileOrURL);

            // The worker is already queued on the background executor when returned; the caller
            // only observes it.
            executors.getBackgroundExecutor().execute(worker);

            return worker;
        }

        /**
         * Constructor
         *
         * @param name       Name of the task.
         * @param executors  The executors to use with this runnable.
         * @param editor The editor to use for the import.
         * @param fileOrURL  The file or URL to import.
         */
        private ImportSettingsFileWorker(final String name, final TaskExecutors executors, final AWTBeanEditor editor, final String fileOrURL) {
            super(name, executors);

            this.editor = editor;
            this.fileOrURL = fileOrURL;
        }

        @Override
        protected void run() throws RXException, InterruptedException {
            final SettingsFileReader rdr = new SettingsFileReader();

            // Read the settings file
            final SettingsFile settingsFile = rdr.readFromFileOrURL(fileOrURL);

            // UUIDs are rewritten using the first RxUserNamedPrincipal of the editor's subject; a
            // subject without one makes next() throw NoSuchElementException.
            settingsFile.mungeUUIDs(editor.getSubject().getPrincipals(RxUserNamedPrincipal.class).iterator().next().getId());

            // Do not try and import color schemes, keyboard maps, or font collection entries that are built in.
            Iterator<ColorSchemeEntry> colorIterator = settingsFile.getColorSchemes().iterator();
            // Entries are removed through the iterator, which the returned lists must support;
            // removing through the list while looping would throw ConcurrentModificationException.
            while (colorIterator.hasNext()) {
                ColorSchemeEntry colorEntry = colorIterator.next();
                if (colorEntry.getElement().isBuiltInObject()) {
                    colorIterator.remove();
                }
            }
            Iterator<KeyboardMapEntry> keyboardMapIterator = settingsFile.getKeyboardMaps().iterator();
            while (keyboardMapIterator.hasNext()) {
                KeyboardMapEntry keyboardMapEntry = keyboardMapIterator.next();
                if (keyboardMapEntry.getElement().isBuiltInObject()) {
                    keyboardMapIterator.remove();
                }
            }
            Iterator<FontCollectionEntry> fontIterator = settingsFile.getFontCollections().iterator();
            while (fontIterator.hasNext()) {
                FontCollectionEntry fontEntry = fontIterator.next();
                if (fontEntry.getElement().isBuiltInObject()) {
                    fontIterator.remove();
                }
            }

            final List<RepositoryCommand> list = new LinkedList<>();
            // Add the import command, then apply
            list.add(new ImportSettingsCommand(settingsFile));

            try {
                // The import is applied first and synchronize runs only after it completes; get()
                // makes the worker wait for each, and an ExecutionException is rethrown through
                // RXException.throwRXException.
                editor.execute(list).get();
            } catch (ExecutionException e) {
                RXException.throwRXException(e);
            }

            try {
                editor.synchronize().get();
            } catch (ExecutionException e) {
                RXException.throwRXException(e);
            }
        }
    }
}
