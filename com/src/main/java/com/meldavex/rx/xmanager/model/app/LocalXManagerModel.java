/*
 * Runs the X Manager against a domain service hosted in the same process, with an optional RWeb
 * mode in which startup data and exit results pass over a pair of input and output streams. The
 * constructor derives the application type from which RWeb parameters are present, and from it
 * chooses the message handler and the token factory that every domain model receives. startImpl
 * upgrades the database when not in RWeb mode, connects to the local domain and waits for it, then
 * in RWeb mode fetches proxy and client data and applies it on the foreground thread. On exit,
 * promptForShutdown records whether to save, and shutdownImpl builds a settings file and an exit
 * request, sends it through the handler, disconnects peer domains and finally calls the base
 * shutdown. Several helpers re-dispatch themselves onto the foreground executor when called from
 * another thread, so their bodies only run on the foreground thread.
 */
package com.meldavex.rx.xmanager.model.app;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundRunnable;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.definition.BuiltInFontFactory;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.identifiable.definition.LaunchGroupSettings;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.SettingsFileForRWeb;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigSettings;
import com.meldavex.rx.identifiable.definition.TrustedHostSettings;
import com.meldavex.rx.identifiable.definition.UserKeyPairSettings;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XDMCPSettings;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.identifiable.repository.query.SettingsFileForRWebQuery;
import com.meldavex.rx.identifiable.xml.SettingsFileForRWebWriter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.service.domain.DatabaseFactory;
import com.meldavex.rx.service.domain.RWebRepositoryFactory;
import com.meldavex.rx.service.domain.RepositoryFactory;
import com.meldavex.rx.service.domain.StandaloneRepositoryFactory;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xmanager.model.AdminRWebTokenFactory;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.RWebDiscardSettingsPrompt;
import com.meldavex.rx.xmanager.model.RWebParameters;
import com.meldavex.rx.xmanager.model.RWebSaveSettingsPrompt;
import com.meldavex.rx.xmanager.model.RWebToken;
import com.meldavex.rx.xmanager.model.RWebTokenCache;
import com.meldavex.rx.xmanager.model.RWebTokenFactory;
import com.meldavex.rx.xmanager.model.UserRWebTokenFactory;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.domain.DomainModelFactory;
import com.meldavex.rx.xmanager.model.domain.Nodes;
import com.meldavex.rx.xmanager.model.domain.PeerDomainModel;
import com.meldavex.rx.xmanager.model.domain.PeerDomainsModel;
import com.meldavex.rx.xmanager.model.domain.StartLocalDomainWorker;
import com.meldavex.rx.xmanager.model.domain.StopLocalDomainWorker;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.messages.RWebMessageHandler;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.rweb.RWebClient;
import com.meldavex.rx.xmanager.model.rweb.RWebProxyServer;
import com.meldavex.rx.xmanager.model.rweb.RWebRequest;
import com.meldavex.rx.xmanager.model.rweb.RWebResponse;
import com.meldavex.rx.xmanager.model.rweb.RWebSecuritySettings;
import com.meldavex.rx.xmanager.model.rweb.RWebSettingsFiles;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.XSessionActionsFactory;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.state.XManagerState;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

/**
 * Model for the X Manager application when operating on a DomainDefinition in the local domain.  Specifically, this class handles the case where the user process and the
 * domain service process are the same process.
 */
public class LocalXManagerModel extends XManagerModel
{
    /**
     * Bindable property for the peer domains model; it is read through getPeerDomainsModel, and
     * the field is assigned once in the constructor.
     */
    public static final Property<LocalXManagerModel, PeerDomainsModel> PEER_DOMAINS_MODEL = Property.get(LocalXManagerModel.class,PeerDomainsModel.class, "peerDomainsModel");

    /**
     * Read through getRwebSessionName, which returns a value held in rwebParameters; this class
     * declares no setter for it.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<LocalXManagerModel,String> RWEB_SESSION_NAME = Property.get(LocalXManagerModel.class, String.class, "rwebSessionName");
    /**
     * Read through getRwebImport, which also returns a value held in rwebParameters; this class
     * declares no setter for it.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<LocalXManagerModel,String> RWEB_IMPORT = Property.get(LocalXManagerModel.class, String.class, "rwebImport");

    /**
     * Create a new instance on the specified foreground executor.
     *
     * @param executors             The {@link com.meldavex.rx.bind.task.TaskExecutors} to use.
     * @param preferences           The {@link XManagerPreferences} to use.
     * @param databaseFactory       How to create databases.
     * @param rwebParameters        RWeb-specific parameters.
     *
     * @return The instance
     */
    public static LocalXManagerModel createOnForegroundExecutor(
        final TaskExecutors executors,
        final XManagerPreferences preferences,
        final DatabaseFactory databaseFactory,
        final RWebParameters rwebParameters)
    {
        // The constructor always runs on the foreground thread. When the caller is on another
        // thread, the recursive call below runs inside invokeAndWait, takes the direct branch, and
        // the calling thread blocks until the instance is ready.
        LocalXManagerModel retVal;
        if (executors.isForegroundThread())
        {
            retVal = new LocalXManagerModel(
                executors,
                preferences,
                databaseFactory,
                rwebParameters);
        }
        else
        {
            retVal = executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<LocalXManagerModel>()   //-ForegroundCallableWillNotThrow
            {
                @Override
                protected LocalXManagerModel call()
                {
                    // Because this call runs on the foreground thread, isForegroundThread is true
                    // here and the recursion goes only one level deep.
                    return createOnForegroundExecutor(
                        executors,
                        preferences,
                        databaseFactory,
                        rwebParameters);
                }
            });
        }
        return retVal;
    }

    /**
     * Convenience to convert to {@link ApplicationType}.  Used while chaining to super constructor.
     *
     * @param rwebParameters        The RWeb-specific parameters.
     *
     * @return The {@link ApplicationType}.
     */
    private static ApplicationType getApplicationType(RWebParameters rwebParameters)
    {
        // Both streams must be present for any RWeb mode, and the session name then picks the
        // mode. For example, input, output and a name give edit mode; input and output without a
        // name give user mode; a missing input or output gives standalone, even when a name is
        // set.
        ApplicationType retVal;
        if (rwebParameters.rwebInput != null && rwebParameters.rwebOutput != null)
        {
            if (rwebParameters.rwebSessionName != null)
            {
                retVal = ApplicationType.X_MANAGER_STANDALONE_RWEB_EDIT_MODE;
            }
            else
            {
                retVal = ApplicationType.X_MANAGER_STANDALONE_RWEB_USER_MODE;
            }
        }
        else
        {
            retVal = ApplicationType.X_MANAGER_STANDALONE;
        }
        return retVal;
    }

    /**
     * Passed with RWEB_SETTINGS_PREFIX to File.createTempFile, so the exported settings file gets
     * a name that starts with the prefix and ends with .xml in the default temporary directory.
     */
    private static final String RWEB_SETTINGS_EXTENSION = ".xml";
    private static final String RWEB_SETTINGS_PREFIX = "RXA_";

    private final DatabaseFactory databaseFactory;
    private final RWebParameters rwebParameters;
    /**
     * Non-null only in RWeb mode. startImpl and the exit runnable in shutdownImpl test it before
     * any RWeb exchange.
     */
    @Nullable
    private final RWebMessageHandler rwebMessageHandler;
    /**
     * An AdminRWebTokenFactory in edit mode, the token cache in user mode and null in standalone
     * mode. getDomainModelFactory passes it into every XManagerDomainModel.
     */
    @Nullable
    private final RWebTokenFactory rwebTokenFactory;
    /**
     * Non-null only in user mode. setRwebClientData fills it with one token per client reported at
     * startup.
     */
    @Nullable
    private final RWebTokenCache rwebTokenCache;

    @Nullable
    private List<RWebProxyServer> rwebProxyList;

    /**
     * Written by promptForShutdown from the save prompt in edit mode and read by shutdownImpl. It
     * stays false when the model was never changed or the prompt was not shown, so a discard
     * request is sent.
     */
    private AtomicBoolean rwebSaveSettings = new AtomicBoolean(false);

    private final PeerDomainsModel peerDomainsModel;

    /**
     * Constructor.
     *
     * @param executors         An active {@link com.meldavex.rx.bind.task.TaskExecutors}.
     * @param preferences       The {@link XManagerPreferences} to use.
     * @param databaseFactory   How to create databases.
     * @param rwebParameters    The RWeb-specific parameters.
     */
    public LocalXManagerModel(
        TaskExecutors executors,
        XManagerPreferences preferences,
        DatabaseFactory databaseFactory,
        RWebParameters rwebParameters)
    {
        // The static overload is needed because super must get the type before any field is
        // assigned. Later calls use the inherited getter, which returns this same value.
        super(getApplicationType(rwebParameters), executors, preferences);
        this.databaseFactory = databaseFactory;
        this.rwebParameters = rwebParameters;
        rwebProxyList = null;
        // The application type is passed in so that peer domains use the same mode as this model.
        peerDomainsModel = new PeerDomainsModel(getApplicationType(), executors, getPreferences().getRootFrameFactory());

        if (getApplicationType().isRwebMode())
        {
            // One handler wraps both streams and is shared by the token factory and by the startup
            // and exit exchanges.
            rwebMessageHandler = new RWebMessageHandler(rwebParameters.rwebInput, rwebParameters.rwebOutput);
            if (getApplicationType().isRwebEditMode())
            {
                rwebTokenCache = null;
                // Edit mode gets admin tokens straight from the handler, so no cache is kept.
                rwebTokenFactory = new AdminRWebTokenFactory(rwebMessageHandler);
            }
            else
            {
                UserRWebTokenFactory osrFactory;
                osrFactory = new UserRWebTokenFactory(rwebMessageHandler);
                // In user mode the cache serves as the token factory. Tokens that
                // setRwebClientData adds at startup are therefore the ones the domain models get,
                // and the user factory wraps the handler behind them.
                rwebTokenCache = new RWebTokenCache(osrFactory);
                rwebTokenFactory = rwebTokenCache;
            }
        }
        else
        {
            rwebMessageHandler = null;
            rwebTokenCache = null;
            rwebTokenFactory = null;
        }
    }

    @Override
    protected LibraryFipsMode isCryptoFipsNeeded()
    {
        // In RWeb mode the FIPS choice comes only from the launch parameters and user preferences
        // are ignored; in standalone mode the preference decides.
        boolean isFips = getApplicationType().isRwebMode()
            ? rwebParameters.rwebFips
            : getPreferences().isEnableFIPSMode();
        return isFips
            ? LibraryFipsMode.FIPS_Required
            : LibraryFipsMode.FIPS_Not_Requested;
    }

    @Override
    protected void startImpl() throws RXException
    {
        super.startImpl();

        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        // The database upgrade runs only in standalone mode and only when the NoUpgrade system
        // property is not set. RWeb mode always skips it.
        if (!getApplicationType().isRwebMode() && SystemProperties.NoUpgrade.isFalse())
        {
            setStatus(resources.getString("LABEL_RunState_UpgradingSettings"));
            databaseFactory.upgrade();
        }

        setStatus(resources.getString("LABEL_RunState_LoadingSettings"));
        // connectToDomain is invoked on the foreground thread, but the returned task is awaited on
        // the calling thread, so the foreground thread is not held while the domain starts.
        final BackgroundTask<XManagerDomainModel> getDomainTask = executors.getForegroundExecutor().
            invokeAndWait(new InfallibleForegroundCallable<BackgroundTask<XManagerDomainModel>>()   //-ForegroundCallableWillNotThrow
            {
                @Override
                protected BackgroundTask<XManagerDomainModel> call()
                {
                    return connectToDomain(null);
                }
            });
        // The domain model must exist before the runnables below call getDomainModel and
        // getRunningDomainModel, which is why this wait comes before the RWeb requests.
        getDomainTask.await();
        if (rwebMessageHandler != null)
        {
            setStatus(resources.getString("LABEL_RunState_ConnectingToAWS"));
            // Only edit mode asks for the proxy server list.
            boolean includeProxy = getApplicationType().isRwebEditMode();
            // Client data is asked for only when an import was supplied at launch.
            boolean includeClients = this.rwebParameters.rwebImport != null;

            // The responses come back in request order, proxy first and then clients, with an
            // entry only for each part requested. Each remove(0) below takes the next one in that
            // order.
            List<RWebResponse> results = rwebMessageHandler.getStartupData(
                includeProxy, includeClients);
            if (includeProxy)
            {
                final RWebResponse response = results.remove(0);
                executors.getForegroundExecutor().invokeAndWait(new ForegroundRunnable()    //-ForegroundExecutorMaySkipExecute
                {
                    @Override
                    protected void run() throws RXException
                    {
                        XManagerDomainModel domainModel = getDomainModel();
                        if (domainModel == null)
                        {
                            // Treated as an internal error: the domain was awaited above, so a
                            // missing model means the connection did not produce one.
                            throw new RXException(new RXInternalError());
                        }
                        domainModel.getClientsModel().setRwebProxyList(response.getProxyServers());
                    }
                });
            }
            if (includeClients)
            {
                final RWebResponse response = results.remove(0);
                executors.getForegroundExecutor().invokeAndWait(new ForegroundRunnable()    //-ForegroundExecutorMaySkipExecute
                {
                    @Override
                    protected void run() throws RXException
                    {
                        // The commit task this returns is not awaited here.
                        setRwebClientData(response.getClients());
                    }
                });
            }
            // Checks that every response returned was consumed by exactly one of the branches
            // above.
            assert results.isEmpty();
        }
    }

    /**
     * Returns null for a null list. For each client it stores a token in user mode, looks up the
     * matching client definition by ID and overrides only the fields the server supplied. If the
     * domain had no changes before this call, the overrides are committed and the model is made
     * clean again, so they do not later trigger the save or discard prompt. Otherwise nothing is
     * committed and null is returned.
     */
    @Nullable
    private BackgroundTask<Void> setRwebClientData(@Nullable List<RWebClient> rwebClients)
    {
        BackgroundTask<Void> retVal;
        if (rwebClients == null)
        {
            retVal = null;
        }
        else
        {
            // Captured before any override, because the changes made in the loop would make the
            // model look changed.
            boolean wasClean = !getRunningDomainModel().isEverChanged();
            for (RWebClient rwebClient : rwebClients)
            {
                UUID clientId = UUID.fromString(rwebClient.getClientID());
                if (rwebTokenCache != null)
                {
                    RWebToken token = RWebToken.getInstance(rwebClient);
                    rwebTokenCache.addToken(clientId, token);
                }
                ClientDefinition clientDef;
                // A lookup that throws IllegalArgumentException is handled the same as a client
                // that is not found: it is logged and skipped.
                try
                {
                    clientDef = getRunningDomainModel().getClientsModel().getClientDefinition(UUID.fromString(rwebClient.getClientID()));
                }
                catch (IllegalArgumentException e)
                {
                    clientDef = null;
                }
                if (clientDef == null)
                {
                    logger.error("RWeb client identified as '" + rwebClient.getClientID() + "' cannot be found");
                }
                else
                {
                    // Only non-null values replace the local settings, so a client reported with
                    // just a host keeps its local port.
                    if (rwebClient.getDestinationHost() != null)
                    {
                        clientDef.setHost(rwebClient.getDestinationHost());
                    }
                    if (rwebClient.getDestinationPort() != null)
                    {
                        clientDef.getSshSettings().setPort(rwebClient.getDestinationPort());
                    }
                    if (rwebClient.getProxyHost() != null)
                    {
                        // The proxy port is copied whenever a proxy host is present, in whatever
                        // form the response gives it.
                        clientDef.getSshSettings().setRwebProxyHost(rwebClient.getProxyHost());
                        clientDef.getSshSettings().setRwebProxyPort(rwebClient.getProxyPort());
                    }
                }
            }
            // Example: a fresh domain with two overridden clients is committed and returns a task;
            // a domain the user already edited returns null and keeps the overrides uncommitted.
            retVal = wasClean
                ? getRunningDomainModel().commitAndUndirty()
                : null;
        }
        return retVal;
    }

    @Override
    protected boolean promptForShutdown(UserPrompter prompter)
    {
        boolean promptForShutdown;
        // The base class can veto shutdown first; the RWeb prompts below are shown only if it
        // agrees.
        promptForShutdown = super.promptForShutdown(prompter);
        if (!promptForShutdown)
        {
            return false;
        }
        DomainModel model = getDomainModel();
        // Extra prompts appear only when the domain model exists and was ever changed. Standalone
        // mode shows none and always proceeds at this point.
        if (model != null && model.isEverChanged())
        {
            if (getApplicationType().isRwebEditMode())
            {
                RWebSaveSettingsPrompt prompt = new RWebSaveSettingsPrompt();
                // Any result other than OK cancels the shutdown, and the save flag keeps its
                // earlier value.
                if (prompter.prompt(prompt) != PromptResult.OK)
                {
                    return false;
                }
                // Records the user's choice for shutdownImpl, which may run later and on another
                // thread.
                rwebSaveSettings.set(prompt.isSaveSettings());
            }
            else if (getApplicationType().isRwebUserMode())
            {
                // User mode cannot save, so the prompt only confirms that changes will be lost.
                RWebDiscardSettingsPrompt prompt = new RWebDiscardSettingsPrompt();
                if (prompter.prompt(prompt) != PromptResult.OK)
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void shutdownImpl()
    {
        final AtomicReference<RWebRequest> rwebExitRequest = new AtomicReference<>();
        // In edit mode an exit request is always prepared. It defaults to discard and is replaced
        // by a save request only when saving was chosen and the export succeeds.
        if (getApplicationType().isRwebEditMode())
        {
            RWebRequest request;
            request = new RWebRequest();
            request.setDiscard(true);
            if (rwebSaveSettings.get())
            {
                try
                {
                    Future<SettingsFileForRWeb> future = buildRWebSettingsFile();
                    // Blocks until the foreground editor has answered the settings query.
                    SettingsFileForRWeb settings = future.get();
                    File where = File.createTempFile(RWEB_SETTINGS_PREFIX, RWEB_SETTINGS_EXTENSION);
                    new SettingsFileForRWebWriter().writeToFile(settings, where);
                    // Can be null when no domain model exists; the exit runnable then skips
                    // writeOnExit and only shuts the handler down.
                    request = buildRWebSaveResponse(where);
                }
                catch (InterruptedException | ExecutionException | IOException | RXException e)
                {
                    // On any export failure the discard request built above is still sent, so the
                    // host always gets an exit message.
                    logger.error("Settings failed to save", e);
                }
            }

            rwebExitRequest.set(request);
        }
        if (getApplicationType().isRwebMode())
        {
            // The handler is used only on the foreground thread. The AtomicReference carries the
            // request into the anonymous runnable, which needs an effectively final holder.
            executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable()  //-ForegroundRunnableWillNotThrow
            {
                @Override
                protected void run()
                {
                    if (rwebMessageHandler != null)
                    {
                        RWebRequest request = rwebExitRequest.get();
                        if (request != null)
                        {
                            rwebMessageHandler.writeOnExit(request);
                        }
                        // Runs in edit mode and in user mode, whether or not an exit request was
                        // written.
                        rwebMessageHandler.shutdown();
                    }
                }
            }
            );
        }

        // Shut down attached peer sessions, if any.
        List<BackgroundTask<Void>> peerTasks = executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<List<BackgroundTask<Void>>>()
        {
            //-ForegroundCallableWillNotThrow
            @Override
            protected List<BackgroundTask<Void>> call()
            {
                // The peers are copied first so that the loop does not depend on changes
                // disconnectFromPeerDomain may make to the live list.
                List<PeerDomainModel> domains = new ArrayList<>();
                for (PeerDomainModel domain : peerDomainsModel.getDomainModels())
                {
                    domains.add(domain);
                }
                List<BackgroundTask<Void>> peerTasks = new ArrayList<>();
                for (PeerDomainModel peerDomainModel : domains)
                {
                    BackgroundTask<Void> task = peerDomainsModel.disconnectFromPeerDomain(peerDomainModel);
                    // A null task means that peer had nothing left to do.
                    if (task != null)
                    {
                        peerTasks.add(task);
                    }
                }
                return peerTasks;
            }
        }
        );
        // The tasks are awaited after invokeAndWait has returned, so the foreground thread is free
        // to finish them. One failure is logged and the remaining peers are still awaited before
        // the base shutdown runs.
        for (BackgroundTask<Void> task : peerTasks)
        {
            try
            {
                task.await();
            }
            catch (RXException e)
            {
                logger.error("Failed to disconnect from peer domain", e);
            }
        }

        // Invoke the base implementation.
        super.shutdownImpl();
    }

    /**
     * Collects the IDs of everything to export: exactly one session, manager state and domain,
     * which the asserts check, plus all color schemes and font collections that are not built in,
     * and all clients, XDMCP definitions, launch groups, trusted hosts, key pairs and SOCKS
     * proxies. It commits pending edits, then asks the editor for the settings file. From another
     * thread it re-dispatches itself onto the foreground thread and returns the same future.
     */
    private Future<SettingsFileForRWeb> buildRWebSettingsFile()
    {
        Future<SettingsFileForRWeb> retVal;
        if (executors.isForegroundThread())
        {
            XManagerDomainModel domainModel = getDomainModel();
            assert domainModel != null;
            ModelRepository repository = domainModel.getRepository();
            List<CategorizedId> ids = new ArrayList<>();
            ObservableList<SessionDefinition> sessions = repository.getList(SessionDefinition.class);
            // Only the first session is exported. With assertions off, an empty list makes get(0)
            // throw instead.
            assert sessions.size() == 1;
            ids.add(new CategorizedId(XSessionSettings.class, sessions.get(0).getId()));
            ObservableList<ColorScheme> schemes = repository.getList(ColorScheme.class);
            for (ColorScheme scheme : schemes)
            {
                // Built-in schemes, and built-in font collections below, are left out because they
                // are not user settings.
                if (!ColorSchemeElement.isBuiltInObject(scheme.getId()))
                {
                    ids.add(new CategorizedId(ColorSchemeSettings.class, scheme.getId()));
                }
            }
            ObservableList<FontCollectionDefinition> collections = repository.getList(FontCollectionDefinition.class);
            for (FontCollectionDefinition def : collections)
            {
                if (!BuiltInFontFactory.isBuiltInObject(def.getId()))
                {
                    ids.add(new CategorizedId(FontCollectionSettings.class, def.getId()));
                }
            }
            ObservableList<ClientDefinition> clients = repository.getList(ClientDefinition.class);
            for (ClientDefinition def : clients)
            {
                ids.add(new CategorizedId(XClientSettings.class, def.getId()));
            }
            ObservableList<XDMCPDefinition> xdmcpDefinitions = repository.getList(XDMCPDefinition.class);
            for (XDMCPDefinition def : xdmcpDefinitions)
            {
                ids.add(new CategorizedId(XDMCPSettings.class, def.getId()));
            }
            ObservableList<LaunchGroupDefinition> launchGroupDefinitions = repository.getList(LaunchGroupDefinition.class);
            for (LaunchGroupDefinition def : launchGroupDefinitions)
            {
                ids.add(new CategorizedId(LaunchGroupSettings.class, def.getId()));
            }
            ObservableList<TrustedHost> hosts = repository.getList(TrustedHost.class);
            for (TrustedHost def : hosts)
            {
                ids.add(new CategorizedId(TrustedHostSettings.class, def.getId()));
            }
            ObservableList<UserKeyPair> pairs = repository.getList(UserKeyPair.class);
            for (UserKeyPair def : pairs)
            {
                ids.add(new CategorizedId(UserKeyPairSettings.class, def.getId()));
            }
            ObservableList<SocksProxyDefinition> socksProxies = repository.getList(SocksProxyDefinition.class);
            for (SocksProxyDefinition def : socksProxies)
            {
                ids.add(new CategorizedId(SocksProxyConfigSettings.class, def.getId()));
            }
            ObservableList<XManagerState> states = repository.getList(XManagerState.class);
            assert states.size() == 1;
            ids.add(new CategorizedId(XManagerStateSettings.class, states.get(0).getId()));
            ObservableList<DomainDefinition> domains = repository.getList(DomainDefinition.class);
            assert domains.size() == 1;
            ids.add(new CategorizedId(DomainSettings.class, domains.get(0).getId()));

            // Committing first lets the query see edits that were not yet saved.
            domainModel.getEditor().commit();
            retVal = domainModel.getEditor().query(new SettingsFileForRWebQuery(ids));
        }
        else
        {
            retVal = executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<Future<SettingsFileForRWeb>>() //-ForegroundCallableInvokedRecursively
            {
                @Override
                protected Future<SettingsFileForRWeb> call()
                {
                    return buildRWebSettingsFile();
                }
            }
            );
        }
        return retVal;
    }

    /**
     * Builds the save request sent on exit: the launch session name, the first session's name as
     * its description, the exported file path and a security summary of all clients. Returns null
     * when there is no domain model, and re-dispatches itself onto the foreground thread when
     * needed.
     */
    private RWebRequest buildRWebSaveResponse(final File where)
    {
        RWebRequest retVal;
        if (executors.isForegroundThread())
        {
            XManagerDomainModel domainModel = getDomainModel();
            if (domainModel == null)
            {
                retVal = null;
            }
            else
            {
                // Takes the first session in the list, as buildRWebSettingsFile does; an empty
                // list makes get(0) throw.
                SessionDefinition sessionDef = domainModel.getMySessionsModel2().getSessionDefinitionList().get(0);
                RWebRequest response = new RWebRequest();
                response.setSessionName(getRwebSessionName());
                response.setSessionType("");
                response.setRxDescription(sessionDef.getName());
                response.setSettingsFiles(buildRWebSettingsFileBlock(where));
                response.setSecuritySettings(buildRWebSecuritySettingsBlock(domainModel, sessionDef));
                retVal = response;
            }
        }
        else
        {
            retVal = executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<RWebRequest>()
            {   //-ForegroundCallableInvokedRecursively
                @Override
                protected RWebRequest call()
                {
                    return buildRWebSaveResponse(where);
                }
            }
            );
        }
        return retVal;
    }

    /**
     * The block lists one entry, the absolute path of the temporary file just written.
     */
    private RWebSettingsFiles buildRWebSettingsFileBlock(File where)
    {
        executors.verifyForegroundThread();
        RWebSettingsFiles settingsFiles;
        settingsFiles = new RWebSettingsFiles();
        List<String> launchables = new ArrayList<>();
        launchables.add(where.getAbsolutePath());
        settingsFiles.setSettingsFiles(launchables);
        return settingsFiles;
    }

    /**
     * Reports every client to the host. The flags passed to addClient become true if any client
     * uses SSH or an RWeb proxy, and are then copied into the security settings.
     */
    private RWebSecuritySettings buildRWebSecuritySettingsBlock(
        XManagerDomainModel domainModel,
        SessionDefinition sessionDef)
    {
        executors.verifyForegroundThread();
        RWebSecuritySettings securitySettings;
        securitySettings = new RWebSecuritySettings();
        // AtomicBoolean is used here only as a mutable flag that addClient can set; nothing is
        // shared across threads.
        AtomicBoolean usingProxy = new AtomicBoolean(false);
        AtomicBoolean usingSSH = new AtomicBoolean(false);
        List<RWebClient> reportedClients = new ArrayList<>();
        for (int i = 0; i < domainModel.getClientsModel().getClientDefinitionList().size(); i++)
        {
            ClientDefinition def = domainModel.getClientsModel().getClientDefinitionList().get(i);
            addClient(reportedClients, def, usingProxy, usingSSH);
        }
        securitySettings.setClients(reportedClients);
        securitySettings.setProxyEnabled(usingProxy.get());
        securitySettings.setSslTlsEnabled(usingProxy.get());
        securitySettings.setOpenSSHEnabled(usingSSH.get());
        return securitySettings;
    }

    /**
     * Converts one client definition for reporting. The destination port comes from the SSH or
     * Telnet settings to match the connection type, and an SSH client sets the SSH flag. Proxy
     * host and port are added, and the proxy flag set, only when the client is connected through
     * RWeb over SSH.
     */
    private void addClient(
        List<RWebClient> reportedClients,
        ClientDefinition def,
        AtomicBoolean usingProxy,
        AtomicBoolean usingSSH)
    {
        executors.verifyForegroundThread();
        RWebClient client = new RWebClient();
        client.setClientID(def.getId().toString());
        client.setClientName(def.getName());
        client.setDestinationHost(def.getHost());
        switch (def.getConnectionType())
        {
            case SSH:
            {
                client.setDestinationPort(def.getSshSettings().getPort());
                usingSSH.set(true);
                break;
            }
            case TELNET:
            {
                client.setDestinationPort(def.getTelnetSettings().getPort());
                break;
            }
            default:
            {
                client.setDestinationPort(0);    // TODO: Defaulting to 0 for now
            }
        }
        if (def.isSshRWebConnected())
        {
            client.setProxyHost(def.getSshSettings().getRwebProxyHost());
            client.setProxyPort(def.getSshSettings().getRwebProxyPort());
            usingProxy.set(true);
        }
        reportedClients.add(client);
    }

    @Override
    protected DomainModelFactory<XManagerDomainModel> getDomainModelFactory()
    {
        // Each domain connection gets a new XManagerDomainModel built from the user principal in
        // the domain subject, this model's application type, the RWeb token factory (null in
        // standalone mode) and this model as its owner.
        return new DomainModelFactory<XManagerDomainModel>()
        {
            @Override
            public XManagerDomainModel create(
                DomainForUser domain,
                String domainURL,
                Nodes nodes,
                boolean isFIPS)
                throws InvocationException
            {
                Subject subject = domain.getSubject();
                RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);
                UUID userId = userPrincipal.getId();
                String userName = userPrincipal.getUserName();
                XSessionActionsFactory xSessionActionsFactory = new XSessionActionsFactory(
                    ApplicationType.X_MANAGER_STANDALONE,
                    LocalXManagerModel.this.getPreferences().getUserKeyPreferences());
                return new XManagerDomainModel(
                    getApplicationType(),
                    domain,
                    nodes,
                    getExecutors(),
                    rwebTokenFactory,
                    domainURL,
                    subject,
                    userId,
                    userName,
                    LocalXManagerModel.this.getPreferences(),
                    isFIPS,
                    xSessionActionsFactory,
                    LocalXManagerModel.this);
            }
        };
    }

    @Override
    protected BackgroundTask<XManagerDomainModel> connectToDomainImpl(@Nullable UserPrompter prompter)
    {
        // Uses the same FIPS rule as isCryptoFipsNeeded, so the repository and the domain worker
        // agree with the crypto library mode.
        final boolean fips = (isCryptoFipsNeeded() == LibraryFipsMode.FIPS_Required);
        final RepositoryFactory repositoryFactory;
        if (getApplicationType().isRwebMode())
        {
            // RWeb mode builds its repository from the import given at launch, which can be null;
            // standalone mode uses the local repository.
            repositoryFactory = RWebRepositoryFactory.getInstance(databaseFactory, getRwebImport(), fips);
        }
        else
        {
            repositoryFactory = StandaloneRepositoryFactory.getInstance(databaseFactory, fips);
        }
        return StartLocalDomainWorker.execute(getExecutors(), getDomainModelFactory(), repositoryFactory, getPreferences().getRootFrameFactory(), fips);
    }

    @Override
    protected BackgroundTask<Void> disconnectFromDomainImpl()
    {
        // Stops whatever domain model is current, which is the one StartLocalDomainWorker
        // produced.
        return StopLocalDomainWorker.execute(getExecutors(), getDomainModel());
    }

    public InputStream getRwebInput()
    {
        return rwebParameters.rwebInput;
    }

    public PrintStream getRwebOutput()
    {
        return rwebParameters.rwebOutput;
    }

    @Nullable
    public RWebMessageHandler getRwebMessageHandler()
    {
        return rwebMessageHandler;
    }

    /**
     * Non-null whenever the model runs in edit mode, because getApplicationType requires it for
     * that mode. It can also be set when a stream is missing, in which case the model runs
     * standalone.
     */
    public final String getRwebSessionName()
    {
        return rwebParameters.rwebSessionName;
    }

    public final String getRwebImport()
    {
        return rwebParameters.rwebImport;
    }

    /**
     * Invoked when a server presentation root container is closing.
     *
     * @param sessionId     ID of the session impacted by the container closing.
     * @param prompter      How to prompt the user.
     *
     * @return A {@link BackgroundTask} containing the operations yet to be completed to satisfy the request or null if there are no outstanding
     * operations to perform.
     */
    @Override
    @Nullable
    public BackgroundTask<Void> serverPresentationRootClosing(UUID sessionId, UserPrompter prompter)
    {
        // Any session that belongs to a connected peer domain is closed by leaving that peer
        // session; the first peer whose session map holds the ID decides. Sessions that no peer
        // holds fall through to the base handling.
        for (PeerDomainModel model : peerDomainsModel.getDomainModels())
        {
            XSessionInstance peer = model.getSessionInstancesModel().getSessionMap().get(sessionId);
            if (peer != null)
            {
                return peerDomainsModel.leavePeerSession(peer);
            }
        }
        return super.serverPresentationRootClosing(sessionId, prompter);
    }

    /**
     * This instance is created in the constructor and kept for the life of the model, so callers
     * always get the same object.
     */
    public final PeerDomainsModel getPeerDomainsModel()
    {
        return peerDomainsModel;
    }
}
