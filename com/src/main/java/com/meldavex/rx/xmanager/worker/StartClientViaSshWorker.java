package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.identifiable.definition.AlgorithmType;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigSettings;
import com.meldavex.rx.identifiable.definition.SshAlgorithmElement;
import com.meldavex.rx.identifiable.definition.SshConfigElement;
import com.meldavex.rx.identifiable.definition.UserAuthElement;
import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.PerformingHostAuthMsg;
import com.meldavex.rx.messages.client.PerformingUserAuthMsg;
import com.meldavex.rx.messages.client.PromptingForHostLoginInfoMsg;
import com.meldavex.rx.messages.client.PromptingForUserAuthMsg;
import com.meldavex.rx.messages.client.UserAuthCanceledMsg;
import com.meldavex.rx.messages.client.UserAuthFailedMsg;
import com.meldavex.rx.messages.client.UserAuthSucceededMsg;
import com.meldavex.rx.messages.client.ssh.SSHAuthCancelledByUserError;
import com.meldavex.rx.messages.client.ssh.SSHGSSAPINotSupportedError;
import com.meldavex.rx.messages.client.ssh.SocksProxyDefinitionNotFound;
import com.meldavex.rx.messages.general.CanceledError;
import com.meldavex.rx.messages.general.ConnectionNotAllowedUnderFIPSError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.AbstractServer;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterForUser;
import com.meldavex.rx.service.node.xconnector.client.Command;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairIterator;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairIteratorFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairIteratorServer;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.PreferredKeyPairManager;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.RWebProxyConfig;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.SocksProxyConfig;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.SshStarterConfig;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.service.security.PkiConfig;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.RWebTokenFactory;
import com.meldavex.rx.xmanager.model.client.ChangeHostPasswordPrompt;
import com.meldavex.rx.xmanager.model.client.HostBannerPrompt;
import com.meldavex.rx.xmanager.model.client.KeyboardInteractiveAuthPrompt;
import com.meldavex.rx.xmanager.model.client.PasswordPrompt;
import com.meldavex.rx.xmanager.model.client.UserNamePrompt;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.util.Pk_RXSSH;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The StartClientViaSshWorker is used to start SSH clients.
 */
public class StartClientViaSshWorker extends StartClientViaExecWorker {
	private static final Logger logger = LogManager.getLogger();

    private final RXHostKeyVerifier hostKeyVerifier;
    private final KeyPairIteratorFactory keyPairIteratorFactory;
    private final PreferredKeyPairManager preferredKeyPairManager;
    private final RepositorySessionFactoryForSubject repositorySessionFactory;
    private final boolean fips;
    private final boolean isSshDebug;
    private final boolean tokenDisconnect;

    /**
     * Set by promptForLoginInfo and read later by the callback methods, so they are only valid
     * after it has run.
     */
    private String hostName;
    private String userName;
    @Nullable
    private final PkiConfig pkiConfig;
    @Nullable
    private final RWebTokenFactory rwebTokenFactory;
    @Nullable
    private final DefinitionRefElement socksProxyRef;

    /**
     * Constructs the StartClientViaSshWorker class and invokes the super class.
     * Creates the keyiterator.
     * @param name of the worker
     * @param hidden true, if this worker should not show any UI if it does not need any
     * @param prompter instance of the UserPrompter
     * @param nodeFactory instance of the worker factory
     * @param clientDefinition Client definition
     * @param clientInstanceId Client definition instance id
     */
    public StartClientViaSshWorker(String name, boolean hidden, AWTBeanEditor editor,
            UUID sessionDefinitionId, UUID sessionInstanceId, SessionLocation sessionLocation,
            int defaultScreenNumber, UserPrompter prompter, NodeForUserFactory nodeFactory,
            XClientElement clientDefinition, UUID clientInstanceId, HostTypeElement hostType,
            String charset, boolean userAuth, RXHostKeyVerifier hostKeyVerifier,
            List<UserKeyPair> userKeyPairs, PreferredKeyPairManager preferredKeyPairManager,
            RepositorySessionFactoryForSubject repositorySessionFactory,
            @Nullable PkiConfig pkiConfig, @Nullable RWebTokenFactory rwebTokenFactory,
            @Nullable DefinitionRefElement socksProxyRef, boolean fips, boolean tokenDisconnect,
            boolean isSshDebug) {
        super(name, hidden, editor, sessionDefinitionId, sessionInstanceId, sessionLocation,
                defaultScreenNumber, prompter, nodeFactory, clientDefinition, hostType, charset,
                userAuth, clientInstanceId);
        this.hostKeyVerifier = hostKeyVerifier;
        this.preferredKeyPairManager = preferredKeyPairManager;
        this.pkiConfig = pkiConfig;
        this.rwebTokenFactory = rwebTokenFactory;
        this.repositorySessionFactory = repositorySessionFactory;
        this.socksProxyRef = socksProxyRef;
        this.fips = fips;
        this.isSshDebug = isSshDebug;
        this.tokenDisconnect = tokenDisconnect;
        // The factory is built once per worker and shared by the callback and the smart card
        // listeners. Its third argument is the inverse of the certificate-for-X.509 setting.
        keyPairIteratorFactory = KeyPairIteratorFactory.create(repositorySessionFactory,
                                                               userKeyPairs,
                                                               !clientDefinition.getSshConfig().
                                                                   isUseCertForX509Auth(),
                                                               preferredKeyPairManager,
                                                               prompter,
                                                               clientDefinition.getSshConfig().
                                                                   isAlwaysPromptForUserKey(),

                                                               workerProgress);
    }

    /**
     * Executes the client starter.
     */
    @Override
    protected void runImpl() throws RXException, InterruptedException {
        // The FIPS check runs first so nothing is prompted or connected when SSH is not allowed
        // under FIPS.
        if (!ConnectionType.SSH.isFips() && fips) {
           throw new RXException(new ConnectionNotAllowedUnderFIPSError(ConnectionType.SSH.getName()));
        }
        // GSSAPI is refused off Windows only when the configured methods contain an element equal
        // to an enabled GSSAPI entry.
        if (!Platform.isWindows() &&
            clientDefinition.getSshConfig().getUserAuthMethods().
                contains(new UserAuthElement(UserAuthType.GSSAPI, true))) {
           throw new RXException(new SSHGSSAPINotSupportedError());
        }
        // hostName and userName must be set before starting, because the starter config, key
        // lookup and preferred-key records all use them.
        promptForLoginInfo();
        executeClientStarter();
    }

    /**
     * Prompts the user for login information (host, and username).
     * If the host and username are in the client definition, it is used.  Otherwise, the
     * PromptingForHostLoginInfoMsg is published and the user is prompted for the information.
     */
    protected void promptForLoginInfo() throws RXException {
        final String definitionHost = clientDefinition.getHost();
        final String definitionUser = clientDefinition.getUser();

        // The prompt is skipped only when both host and user are defined. If either is empty, the
        // user is prompted with both defined values filled in and may change either.
        if (!definitionHost.equals("") && !definitionUser.equals("")) {
            hostName = definitionHost;
            userName = definitionUser;
        } else {
            addProgressMessage(new PromptingForHostLoginInfoMsg());
            UserNamePrompt prompt = new UserNamePrompt(definitionHost, definitionUser,
                    clientDefinition.getName());
            promptForOk(prompter, prompt);
            hostName = prompt.getHost();
            userName = prompt.getUser();
        }
    }

    /**
     * Creates ClientStarterForUser for SSH and executes it.
     * First, it retrieves the session config required for SSH programs.  Then it creates the
     * SshStarterConfig.  The ClientStarterForUser object is created.  Lastly, it is executed.
     */
    protected void executeClientStarter() throws InterruptedException, RXException {
        SshStarterConfig config = null;
        SocksProxyConfig socksProxyConfig = fetchSocksProxyConfig();

        try {
            final SshConfigElement sshConnectionSettings =
                 clientDefinition.getSshConfig();

            SshCommandFactory commandFactory = new SshCommandFactory(hostType, userAuth,
                                                             sshConnectionSettings.isTunnelX11());
            Command command = commandFactory.create(clientDefinition.getCommands());

            SshStarterConfig.SshStarterConfigBuilder builder =
                new SshStarterConfig.SshStarterConfigBuilder(clientDefinition.getId(),
                                                             clientInstanceId,
                                                             clientDefinition.getName(),
                                                             hostName,
                                                             getRemoteWMCharset(),
                                                             command);
            builder = builder.user(userName);
            builder = builder.port(sshConnectionSettings.getPort());
            // Uses the same flag as the command factory above, so the command and the transport
            // agree on X11 tunnelling.
            builder.x11Forward(sshConnectionSettings.isTunnelX11());
            builder.compress(sshConnectionSettings.isCompress());
            builder.kexMethods(createAlgorithmList(sshConnectionSettings.getKexAlgorithms()));
            builder.ciphers(createAlgorithmList(sshConnectionSettings.getCipherAlgorithms()));
            builder.macs(createAlgorithmList(sshConnectionSettings.getMacAlgorithms()));
            builder.userAuthMethods(createAlgorithmList(sshConnectionSettings.getUserAuthMethods()));
            builder.hostAuthMethods(createAlgorithmList(sshConnectionSettings.getHostAuthMethods()));
            builder.pkiConfig(pkiConfig);
            builder.socksProxyConfig(socksProxyConfig);
            builder.isSshDebug(isSshDebug);

            // An RWeb proxy is configured only when the setting is on and a token factory was
            // supplied. Otherwise no RWeb config is set on the builder.
            if (sshConnectionSettings.isUseRwebProxy() && rwebTokenFactory != null) {
                byte[] token = rwebTokenFactory.getToken(clientDefinition).getBytes();
                RWebProxyConfig proxyConfig = new RWebProxyConfig(sshConnectionSettings.getRwebProxyHost(),
                                                                  sshConnectionSettings.getRwebProxyPort(), token);
                builder.rwebProxyConfig(proxyConfig);
            }
            config = builder.build();
            // Read only after create(), which is where the screen is taken from the commands.
            int screenNumber = commandFactory.getScreen();
            // The command factory reports -1 when the command names no screen; the worker's
            // default screen is used then.
            if (screenNumber == -1) {
                screenNumber = defaultScreenNumber;
            }
            executeClientStarter(screenNumber, config);
        } finally {
            // Clears the built config whether or not the client started. It stays null only if
            // building failed, and then there is nothing to clear.
            if (config != null) {
                config.clear();
            }
        }
    }

    private SocksProxyConfig fetchSocksProxyConfig() throws RXException {
        // A null reference means no SOCKS proxy, and the builder then receives null.
        if (socksProxyRef == null) {
            return null;
        }

        try {
            IRepositorySession session = repositorySessionFactory.getRepositorySession(false, false, null);

            SocksProxyConfigSettings proxyConfigSettings =
                session.getObject(SocksProxyConfigSettings.class, socksProxyRef.getId());

            // A reference to a proxy definition that no longer exists fails the start instead of
            // falling back to a direct connection.
            if (proxyConfigSettings == null) {
                throw new RXException(new SocksProxyDefinitionNotFound(socksProxyRef.getName()));
            }

            SocksProxyConfigElement element = proxyConfigSettings.getElement();

            return new SocksProxyConfig(element.getHost(), element.getPort(), element.getUser(),
                                        element.getProxyType());
        } catch (InvocationException e) {
            // Remote invocation failures are reported as RXException like every other error from
            // this worker.
            throw RXException.create(e, repositorySessionFactory);
        }
    }

    /**
     * Starts a Client.
     * While the Client is being executed, it uses the IClientStarterCallback to publish several
     * PerformingUserAuthMsg, PerformingHostAuthMsg, PromptingForUserAuthMsg and UserAuthFailedMsg
     * progress messages.
     * @param clientStarter the starter of the client
     */
    @Override
    protected void executeClientStarter(ClientStarterForUser clientStarter)
               throws InvocationException, RXException, InterruptedException {

        // Stays null if the endpoint lookup or construction throws, hence the null check before
        // shutdown.
        ClientStarterCallbackImpl callback = null;
        try {

            InvocationEndPoint endPoint = InvocationEndPointFactory.getClientForService(clientStarter);
            callback = new ClientStarterCallbackImpl(endPoint, clientStarter.getClientName());
            clientStarter.execute(callback);
        } catch (RXException e) {
            // SSH-specific cancellation is turned into the general CanceledError, so callers
            // handle it like any other cancel. The SSH error is kept as the cause.
            if (e.getError() instanceof SSHAuthCancelledByUserError) {
                throw new RXException(new CanceledError(), e);
            }
            throw e;
        } finally {
            // Shutdown the callback.
            if (callback != null) {
                callback.shutdown();
            }
        }
    }

    /**
     * Keeps only enabled algorithms and, under FIPS, only FIPS-approved ones, in the original
     * order. The result can be empty if every entry is filtered out.
     */
    private List createAlgorithmList(List<? extends SshAlgorithmElement> algorithms) {
        List<AlgorithmType> results = new ArrayList<AlgorithmType>();
        for (SshAlgorithmElement algorithm : algorithms) {
            // Example under FIPS: A enabled and FIPS, B enabled and not FIPS, C disabled and FIPS
            // gives [A]. Without FIPS the same input gives [A, B].
            if (algorithm.isEnabled() && (!fips || algorithm.getAlgorithm().isFips())) {
                results.add(algorithm.getAlgorithm());
            }
        }

        return results;
    }

    /*
     * The ClientStarterCallbackImp must implement all the methods that the SSH code uses in order to
     * perform authentication.
     */
    public class ClientStarterCallbackImpl extends AbstractServer implements IClientStarterCallback {
        /**
         * These flags make PerformingUserAuthMsg appear once per method per connection.
         * PromptingForUserAuthMsg is still published for every prompt.
         */
        private boolean performingPasswordAuth = false;
        private boolean performingKeyboardInteractiveAuth = false;
        private boolean performingPublicKeyAuth = false;
        @Nullable
        private KeyPairIteratorServer keyPairIteratorServer;
        /**
         * Every SensitiveCharSequence handed to the SSH code is recorded here so unexported() can
         * clear it. Values stay readable only until the callback is unexported.
         */
        private final List<SensitiveCharSequence> sensitiveStrings = new ArrayList<SensitiveCharSequence>();
        private final String clientName;

        ClientStarterCallbackImpl(InvocationEndPoint endPoint, String clientName) {
            super(endPoint);
            this.clientName = clientName;


            // Now that we've initalized everything, export this object.  Do this last so that we never receive
            // any invocations before we're fully initialized.
            export();
        }

        /**
         * Implemented IClientStarter interface to authentication information for the SSH connection.
         * @param host       The host that is prompting for authentication
         * @param user       The login name of the user for authentication
         * @param promptTitle      The prompt used in authentication
         * @return The password required for SSH authentication
         */
        @Override
        public @Nullable SensitiveCharSequence
        promptForHostPassword(String host, String user, String promptTitle)
        throws RXException {
            if (!performingPasswordAuth) {
                performingPasswordAuth = true;
                addProgressMessage(new PerformingUserAuthMsg("password"));
            }
            addProgressMessage(new PromptingForUserAuthMsg("password"));
            PasswordPrompt prompt = null;
            try {
                prompt = new PasswordPrompt(host, user, "", false, false, clientName, promptTitle);

                PromptResult result = prompter.prompt(prompt);
                // OK returns the entry. CANCEL and CLOSED return null, so the SSH code sees the
                // prompt as declined. INTERRUPTED aborts with CanceledError, and any other result
                // is treated as an internal error.
                if (result == PromptResult.OK) {
                    SensitiveCharSequence password = new SensitiveCharSequence(prompt.getPassword());
                    sensitiveStrings.add(password);
                    return password;
                } else if (result == PromptResult.CANCEL  || result == PromptResult.CLOSED) {
                    return null;
                } else if (result == PromptResult.INTERRUPTED) {
                    throw new RXException(new CanceledError());
                } else {
                    throw new RXException(new RXInternalError());
                }
            } finally {
                // Clears the prompt's copy of the entered text on every path, after it has been
                // copied into a SensitiveCharSequence.
                if (prompt != null) {
                    prompt.clear();
                }
            }
        }

        /**
         * Implemented IClientStarter interface to authentication information for the SSH connection.
         * @param host       The host that is prompting for authentication
         * @param promptTitle      The prompt used in authentication
         * @return The username and password required for SSH authentication
         */
        @Override
        public @Nullable List<SensitiveCharSequence>
        promptForHostUsernamePassword(String host, String promptTitle)
        throws RXException {
            if (!performingPasswordAuth) {
                performingPasswordAuth = true;
                addProgressMessage(new PerformingUserAuthMsg("password"));
            }
            addProgressMessage(new PromptingForUserAuthMsg("password"));
            PasswordPrompt prompt = null;
            try {
                prompt = new PasswordPrompt(host, "", "", false, true, clientName, promptTitle);

                PromptResult result = prompter.prompt(prompt);
                List<SensitiveCharSequence> responses = new ArrayList<SensitiveCharSequence>();
                if (result == PromptResult.OK) {
                    SensitiveCharSequence password = new SensitiveCharSequence(prompt.getPassword());
                    SensitiveCharSequence username = new SensitiveCharSequence(prompt.getUser());
                    // The list is always username first, then password.
                    responses.add(username);
                    sensitiveStrings.add(username);
                    responses.add(password);
                    sensitiveStrings.add(password);
                    return responses;
                } else if (result == PromptResult.CANCEL  || result == PromptResult.CLOSED) {
                    return null;
                } else if (result == PromptResult.INTERRUPTED) {
                    throw new RXException(new CanceledError());
                } else {
                    throw new RXException(new RXInternalError());
                }
            } finally {
                if (prompt != null) {
                    prompt.clear();
                }
            }
        }

        /**
         * Implemented IClientStarter interface to authentication information for the SSH connection.
         * Allows the user to change their SSH password.
         * @param host       The host that is prompting for authentication
         * @param user       The login name of the user for authentication
         * @return The new password required for SSH authentication
         */
        @Override
        public @Nullable SensitiveCharSequence
        promptForHostPasswordChange(String host, String user)
        throws RXException {
            if (!performingPasswordAuth) {
                performingPasswordAuth = true;
                addProgressMessage(new PerformingUserAuthMsg("password"));
            }
            addProgressMessage(new PromptingForUserAuthMsg("password"));
            ChangeHostPasswordPrompt prompt = null;
            try {
                prompt = new ChangeHostPasswordPrompt(host, user);

                PromptResult result = prompter.prompt(prompt);
                if (result == PromptResult.OK) {
                    SensitiveCharSequence password = new SensitiveCharSequence(prompt.getNewPassword());
                    sensitiveStrings.add(password);
                    return password;
                } else if (result == PromptResult.CANCEL  || result == PromptResult.CLOSED) {
                    return null;
                } else if (result == PromptResult.INTERRUPTED) {
                    throw new RXException(new CanceledError());
                } else {
                    throw new RXException(new RXInternalError());
                }
            } finally {
                if (prompt != null) {
                    prompt.clear();
                }
            }
        }

        /**
         * Implemented IClientStarter interface to authentication information for the SSH connection.
         * On cancel, it returns null.
         * @param host The host name prompting for authentication
         * @param user The login name of the user for authentication
         * @param name The prompting application name
         * @param instruction The instruction message.
         * @param prompts The prompts to query the user.
         * @param echos Whether each response is displayed.
         * @return The responses required for SSH keyboard interactive authentication
         */
        @Override
        public @Nullable List<SensitiveCharSequence>
        promptForKeyboardInteractive(String host, String user, String name, String instruction,
                                     String[] prompts, boolean[] echos)
        throws RXException {
            if (!performingKeyboardInteractiveAuth) {
                performingKeyboardInteractiveAuth = true;
                addProgressMessage(new PerformingUserAuthMsg("keyboard-interactive"));
            }
            addProgressMessage(new PromptingForUserAuthMsg("keyboard-interactive"));
            KeyboardInteractiveAuthPrompt prompt = null;
            try {
                prompt = new KeyboardInteractiveAuthPrompt(host, user, name, instruction,
                                                           prompts, echos);

                PromptResult result = prompter.prompt(prompt);
                if (result == PromptResult.OK) {
                    List<SensitiveCharSequence> responses = new ArrayList<SensitiveCharSequence>();
                    // One response per entry in prompts, in the same order, read by index from the
                    // prompt's own list.
                    for (int i=0; i<prompts.length; i++) {
                        SensitiveCharSequence response =
                            new SensitiveCharSequence(prompt.getPrompts().get(i).getResponse());
                        sensitiveStrings.add(response);
                        responses.add(response);
                    }
                    return responses;
                } else if (result == PromptResult.CANCEL  || result == PromptResult.CLOSED) {
                    return null;
                } else if (result == PromptResult.INTERRUPTED) {
                    throw new RXException(new CanceledError());
                } else {
                    throw new RXException(new RXInternalError());
                }
            } finally {
                if (prompt != null) {
                    prompt.clear();
                }
            }
        }

        /**
         * Implemented IClientStarter interface to display a banner message from the SSH connection.
         * @param host       The host associated with this message
         * @param user       The logged in user
         * @param message    The host banner message to be displayed
         */
        @Override
        public void showHostBannerMessage(String host, String user, String message) throws RXException {
            // Quiet mode suppresses the banner entirely. Otherwise only INTERRUPTED aborts; OK,
            // cancel and close all let authentication continue.
            if (!clientDefinition.getSshConfig().isQuietMode()) {
                HostBannerPrompt prompt = new HostBannerPrompt(host, user, message);

                PromptResult result = prompter.prompt(prompt);
                if (result == PromptResult.INTERRUPTED) {
                    throw new RXException(new CanceledError());
                }
            }
        }

        /**
         * Implemented IClientStarter interface to verify the SSH host key.
         * The host and key is passed to the verifier.
         * @param host The host name used to connect to the server.
         * @param key The host key to verify.
         * @return boolean status of whether the host and key match
         */
        @Override
        public boolean verifyHostKey(String host, PublicKey key) throws RXException {
            // Published before verification so progress shows host authentication even if the
            // verifier blocks or rejects the key.
            addProgressMessage(new PerformingHostAuthMsg());
            return hostKeyVerifier.verifyHostKey(host, key);
        }

        /**
         * Retrieves the user public keys to be verified for authentication.
         * @return the keypairiterator.
         */
        @Override
        @Nullable
        public KeyPairIterator getKeyPairIterator() {
            // The iterator is created at most once per callback, and later calls return the same
            // server. The flag is set before creation, so if creation fails the error is reported
            // once and every later call returns null without retrying.
            if (!performingPublicKeyAuth) {
                performingPublicKeyAuth = true;
                addProgressMessage(new PerformingUserAuthMsg("publickey"));
                try {
                    performingPublicKeyAuth = true;
                    keyPairIteratorServer = keyPairIteratorFactory.create(getEndPoint(),
                                                                          userName,
                                                                          hostName,
                                                                          null);
                } catch (RXException e) {
                    // The error decides the log level: errors marked always-logged go to warn, all
                    // others to debug.
                    if (e.getError().isAlwaysLogged()) {
                        logger.warn("An error occurred obtaining the list of user key pairs", e);
                    } else {
                        logger.debug("An error occurred obtaining the list of user key pairs", e);
                    }
                    addProgressMessage(e.getError());
                }
             }
             return keyPairIteratorServer;
        }

        /**
         * Implemented IClientStarter interface that is called if authentication is successful.
         * @param method The type of authentication used
         * @param identity The type of identity used during authentication
         * @param storeType The type of the key store used.
         * @param key The user public key
         * @param session The SSH session
         */
        @Override
        public void authSucceeded(String method, String identity,
            String storeType, @Nullable PublicKey key, Session session) {

            // Only public-key authentication whose store type is PKCS11 starts card monitoring.
            // Other methods and key stores leave the session unwatched.
            if (UserAuthType.PUBLIC_KEY.getName().equals(method) &&
                UserKeySourceType.PKCS11.name().equals(storeType)) {
                //the key came from a smart card, so watch for the card being removed

                startSmartCardListener(key, session);
            }

            // The key is null for methods that do not use one, and the preferred-key record is
            // only updated when a key is present.
            if (key != null) {
                preferredKeyPairManager.authSucceeded(userName, hostName, key);
            }
            addProgressMessage(new UserAuthSucceededMsg(method, identity));
        }

        private void startSmartCardListener(PublicKey publicKey, Session session) {
            //check if token is set to quit session on unplug
            if (!StartClientViaSshWorker.this.tokenDisconnect) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Smart Card Listener not started. Preference not set.");
                }
                return;
            }

            try {
                //verify that it's the sshKey we're authenticating with.
                if (!isPublicKeyOnSmartCard(publicKey)) {
                    logger.error("Smart Card Listener not started. Public key not found on Smart Card. Disconnecting from SSH Session");
                    session.disconnect();
                    return;
                }

                // Obtain a terminal factory from the factory service.
                TerminalFactory tf = TerminalFactory.getDefault();
                List<CardTerminal> cardTerminals = tf.terminals().list();

                for (CardTerminal cardTerminal : cardTerminals) {
                    // One listener thread and one executor per reader present now. Readers
                    // attached after authentication are not watched.
                    Thread t = new Thread(new SmartCardListener(cardTerminal, publicKey, session, getEndPoint()));
                    t.start();
                }
            } catch (CardException | RXException e) {
                logger.error("Failed to query SmartCard Terminal. Terminating SSH Session", e);

                if (session.isConnected()) {
                    session.disconnect();
                }
            }
        }

        /**
         * Implemented IClientStarter interface that is called if authentication is failed.
         * @param method The type of authentication used
         * @param identity The type of identity used during authentication
         * @param key The user public key
         */
        @Override
        public void authFailed(String method, String identity, @Nullable PublicKey key) {
            if (key != null) {
                preferredKeyPairManager.authFailed(userName, hostName, key);
            }
            addProgressMessage(new UserAuthFailedMsg(method, identity));
        }

        /**
         * Implemented IClientStarter interface that is called if authentication is cancelled.
         * @param method The type of authentication used
         * @param identity The type of identity used during authentication
         * @param key The user public key
         */
        @Override
        public void authCanceled(String method, String identity, PublicKey key) {
            addProgressMessage(new UserAuthCanceledMsg(method));
        }

        /**
         * Clears the collected sensitive strings and closes the key pair iterator.
         */
        @Override
        protected void unexported() {
            super.unexported();

            // After this, any value previously returned by the prompt methods is cleared,
            // including ones the SSH code still holds.
            for (SensitiveCharSequence charSequence: sensitiveStrings) {
                charSequence.clear();
            }

            if (keyPairIteratorServer != null) {
                // The iterator server lives exactly as long as the callback that created it.
                keyPairIteratorServer.close();
            }
        }

        //Checks if the public key on "this" matches any smartcard on node.
        private boolean isPublicKeyOnSmartCard(PublicKey sshKey) throws RXException {
            KeyPairIteratorServer keyPairServer =
                keyPairIteratorFactory.create(getEndPoint(), null, null, UserKeySourceType.PKCS11);
            // Looks only at PKCS11 sources with no user or host filter, and matches by PublicKey
            // equality. Unlike the listener's check, this runs directly on the calling thread with
            // no timeout.
            for (KeyPair keyPair: keyPairServer.retrieveAllKeyPairsFromSources()) {
                if (keyPair.getPublicKey().equals(sshKey)) {
                    return true;
                }
            }

            return false;
        }
    }

    private class SmartCardListener implements Runnable, PropertyChangeListener {
        private final long TIMEOUT_SECS = 30;
        private CardTerminal cardTerminal;
        private PublicKey sshKey;
        private Session sshSession;
        private InvocationEndPoint endpointInfo;
        /**
         * Written from the session's property-change callback and read by the polling loop in
         * run().
         */
        private boolean sshTerminating;
        private ExecutorService executorService;

        SmartCardListener(CardTerminal cardTerminal, PublicKey sshKey, Session sshSession,
                InvocationEndPoint endpointInfo) {
            this.cardTerminal = cardTerminal;
            this.sshKey = sshKey;
            this.sshSession = sshSession;
            this.endpointInfo = endpointInfo;
            this.executorService = Executors.newSingleThreadExecutor();

            // Registers before the thread is started, so a termination event sets sshTerminating
            // even if it arrives before run() begins polling.
            sshSession.addSessionListener(this);
            logger.info("Smart Card Listener Started");
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Each wait times out after 1000 ms so the loop rechecks sshTerminating at
                    // least once a second. Without the timeout, a session that ends while the card
                    // stays put would leave this thread blocked.
                    while (!cardTerminal.isCardPresent() && !sshTerminating) {
                        cardTerminal.waitForCardPresent(1000);
                    }
                    // This loop exits only when the card is removed or the session is terminating.
                    // Reaching the check below therefore means one of those two happened.
                    while (cardTerminal.isCardPresent() && !sshTerminating) {
                        cardTerminal.waitForCardAbsent(1000);
                    }

                    // Both inner loops also exit on termination, so this is tested before treating
                    // the exit as an unplug. Otherwise a normal session end would be taken for a
                    // card removal.
                    if (sshTerminating) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("SSH Session no longer active, terminating SmartCard listener thread");
                        }
                        return;
                    }

                    logger.info("Smart Card Unplug event detected");
                    // Removing one card does not end the session if the key is still found on any
                    // PKCS11 source, for example a second reader. In that case the loop goes back
                    // to waiting for a card on this terminal.
                    if (!isPublicKeyOnSmartCard()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Public key used for SSH connect not found on any Card Terminals, "
                                    + "closing session and killing SmartCard listener thread");
                        }
                        closeSshSession();
                        return;
                    }
                }
            } catch (CardException e) {
                logger.error("Failed to query SmartCard Terminal. Terminating SSH Session", e);
                closeSshSession();
                return;
            } finally {
                logger.info("SmartCard Listener Terminated");
                // Shuts the executor down on every exit, including the CardException path, so its
                // worker thread does not outlive the listener.
                executorService.shutdown();
            }
        }

        private boolean isPublicKeyOnSmartCard() {
            // The lookup runs on this listener's single-thread executor so that a hung card read
            // is bounded by TIMEOUT_SECS. A timeout, interruption or failure counts as key not
            // found, which closes the session.
            Future<Boolean> result = executorService.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    KeyPairIteratorServer keyPairServer =
                        keyPairIteratorFactory.create(endpointInfo, null, null, UserKeySourceType.PKCS11);
                    for (KeyPair keyPair: keyPairServer.retrieveAllKeyPairsFromSources()) {
                        if (keyPair.getPublicKey().equals(sshKey)) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            try {
                // Waits at most 30 seconds. The submitted task is not cancelled on timeout, so it
                // may keep the executor thread busy until it returns.
                return result.get(TIMEOUT_SECS, TimeUnit.SECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Could not retrieve Certificates from SmartCard(s)", e);
                }
                return false;
            }
        }

        private void closeSshSession() {
            if (sshSession.isConnected()) {
                sshSession.disconnect();
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // the disconnecting state marks the SSH session as terminating
            if (evt.getPropertyName() != null && evt.getPropertyName().equals("state") &&
                    evt.getNewValue().equals(Pk_RXSSH.SESSION_STATE_DISCONNECTING)) {
                sshTerminating = true;
            }
        }
    }
}
