package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForUser;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.AuthenticatingMsg;
import com.meldavex.rx.messages.domain.LoadingSettingsMsg;
import com.meldavex.rx.messages.domain.StartingNodeMsg;
import com.meldavex.rx.messages.service.InvalidDomainAddressError;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdminFactory;
import com.meldavex.rx.service.domain.authentication.DomainControllerForUser;
import com.meldavex.rx.service.domain.authentication.DomainControllerForUserFactory;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.node.LocalNode;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.UserNode;
import com.meldavex.rx.service.node.authentication.LocalNodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUserFactoryList;
import com.meldavex.rx.service.node.authentication.RemoteNodeForUserFactory;
import com.meldavex.rx.service.security.PersistentKeyPairFactory;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.service.security.UserKeyManager;
import com.meldavex.rx.service.security.UserKeyManagerFactory;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import java.util.ResourceBundle;

import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for connecting to a domain.
 * This includes prompting the user for login credentials,
 * connecting to the domain,
 * starting a local node
 * and downloading user data.
 *
 * @param <DomainModelType>  the type of domain model created
 */
public class ConnectToDomainWorker<DomainModelType extends PrimaryDomainModel> extends AbstractConnectWorker<DomainModelType> {
    // Logging
    private static final Logger logger = LogManager.getLogger();

    // The object that creates the domain model
    private final DomainModelFactory<DomainModelType> factory;

    // For getting user input
    private final UserPrompter prompter;

    // Admin connection only, i.e. do not launch local node
    private final boolean adminOnly;

    // The user interface
    private final SingleModeRootFrameFactory rootFrameFactory;

    /**
     * Create and execute a task that connects to a domain
     *
     * @param executors       the task executors
     * @param factory         the object that actually creates the domain model
     * @param adminOnly       admin connection only, i.e. do not launch local node
     * @param prompter        the user prompter, which is used to collect address, user and password
     * @param rootFrameFactory  the root frame factory
     * @param <DomainModelType>  the type of the specific domain model to represent the domain
     * @return                the task that was executed
     */
    public static <DomainModelType extends PrimaryDomainModel> ConnectToDomainWorker<DomainModelType> execute(TaskExecutors executors, DomainModelFactory<DomainModelType> factory, boolean adminOnly, UserPrompter prompter, SingleModeRootFrameFactory rootFrameFactory) {
        // Create and start a task to start a node and connect to a domain
        ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String label = rb.getString("LABEL_ConnectToDomainTask");
        ConnectToDomainWorker<DomainModelType> task = new ConnectToDomainWorker<>(label, executors, factory, adminOnly, prompter, rootFrameFactory);
        // The task runs on the background executor and is returned at once, before call() has
        // finished, so the caller cannot assume a domain model exists yet.
        executors.getBackgroundExecutor().execute(task);
        return task;
    }

    /**
     * Construct a task to connect to a domain
     *
     * @param name            the task name used for progress messages
     * @param executors       the task executors
     * @param factory         the object that actually creates the domain model
     * @param adminOnly       admin connection only, i.e. do not launch local node
     * @param prompter        the user prompter, which is used to collect address, user and password
     * @param rootFrameFactory  the root frame factory
     */
    private ConnectToDomainWorker(String name, TaskExecutors executors, DomainModelFactory<DomainModelType> factory, boolean adminOnly, UserPrompter prompter, SingleModeRootFrameFactory rootFrameFactory) {
        super(name, executors);
        this.factory = factory;
        this.prompter = prompter;
        this.adminOnly = adminOnly;
        this.rootFrameFactory = rootFrameFactory;
    }

    /**
     * Steps run in a fixed order: prompt, parse the address, authenticate, create the key manager,
     * start the node (unless admin only), then build the model. Each step needs what the one
     * before it produced.
     */
    @Override
    protected DomainModelType call() throws RXException, InterruptedException {
        // These start as null so the cleanup step can tell what was actually created. Each one is
        // set only after its step succeeds.
        UserNode node = null;                      // Set if this task creates a node
        DomainControllerForUser domainForUser = null;  // Set when domain login succeeds
        SensitiveCharSequence password = null;

        // The prompt runs outside the try, so a cancelled login throws before anything is opened
        // and no cleanup runs.
        DomainLogonPrompt prompt = promptForLogin();
        try {
            // Get the values from the user
            String domainURL = prompt.getDomainURL().trim();
            DomainAddress domainAddress;
            try {
                // A malformed address is rethrown as RXException carrying the trimmed URL. Because
                // this is inside the try, cleanup still runs, with node and domainForUser both
                // null.
                domainAddress = DomainAddress.getInstance(domainURL);
            } catch (MalformedAddressException e) {
                // The address is not parsable.
                throw new RXException(new InvalidDomainAddressError(domainURL), e);
            }
            String user = prompt.getUserName();
            // The password is copied so the finally block can wipe this copy whether or not the
            // login succeeds.
            password = new SensitiveCharSequence(prompt.getPassword());

            // Connect to the domain
            domainForUser = connectToDomain(domainAddress, user, password, adminOnly);

            // Create user key manager
            PersistentKeyPairFactory keyPairFactory = PersistentKeyPairFactory.getInstance(PathPolicy.getInstance().getIdentityDirectory(), SensitiveFileFactoryForUser.getInstance());
            UserKeyManagerFactory userKeyManagerFactory = UserKeyManagerFactory.getInstance(keyPairFactory);
            // The key manager is created from this domain connection, so it must come after the
            // login has succeeded.
            UserKeyManager userKeyManager = userKeyManagerFactory.create(domainForUser);

            // Get the root certificate for this domain
            RootCertificate rootCertificate = userKeyManager.getRootCertificate();

            // Start a local node if no admin-only login
            NodeForUserFactory nodeForUserFactory;
            // Only a non-admin login starts a local node. The local factory is listed before the
            // remote one. For admin only, node stays null and is passed on as null.
            if (!adminOnly) {
                RxUserPrincipal userPrincipal = new RxUserPrincipal(domainForUser.getUserId());
                node = startNode(domainForUser, userPrincipal, userKeyManager, rootCertificate);
                nodeForUserFactory = NodeForUserFactoryList.getInstance(LocalNodeForUserFactory.getInstance(node),
                                                                        RemoteNodeForUserFactory.getInstance(userKeyManager, rootCertificate));
            } else {
                nodeForUserFactory = NodeForUserFactoryList.getInstance(RemoteNodeForUserFactory.getInstance(userKeyManager, rootCertificate));
            }

            // Create the domain model and tell it to connect.
            return createDomainModel(domainURL, domainForUser, node, nodeForUserFactory, domainForUser.isFIPS());

        } catch (InvocationException e) {
            // The connection is cleaned up first, and then the InvocationException is turned into
            // an RXException using domainForUser, which may still be null.
            runImplCatchCleanup(node, domainForUser);
            throw RXException.create(e, domainForUser);
        } catch (InterruptedException | RXException | RuntimeException | Error e) {
            runImplCatchCleanup(node, domainForUser);
            throw e;

        } finally {
            // Clear password info
            if (prompt != null) prompt.clear();
            // This runs on success and on failure alike. It wipes both the prompt's stored
            // password and the local copy.
            if (password != null) password.clear();
        }
    }

    /**
     * The node is shut down before the connection is released, which is the reverse of the order
     * in which they were created. The node was connected through that connection.
     */
    private static void runImplCatchCleanup(@Nullable UserNode userNode, DomainControllerForUser domainControllerForUser) {
        // Shutdown the node if it was started
        if (userNode != null) userNode.shutdown();

        // Release the domain connection
        InvocationCloser.release(domainControllerForUser);
    }

    /**
     * Prompt the user for a URL, user and password
     *
     * @return                the user input
     * @throws RXException  prompting indicated that login was cancelled
     */
    private DomainLogonPrompt promptForLogin() throws RXException {

        // The prompt that requests the login credentials
        DomainLogonPrompt prompt = new DomainLogonPrompt();

        // Prompt
        promptForOk(prompter, prompt);

        // This returns only after the user chose OK. A cancel surfaces from promptForOk as an
        // RXException.
        return prompt;
    }

    /**
     * Connect to the domain.
     *
     * @param domainAddress       the domain address
     * @param user                the user name
     * @param password            the user's password
     * @param requireAdminRights  true if user needs to have Rx administrative rights.
     * @return                    a connection to the domain
     * @throws RXException  connecting or authenticating failed
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected DomainControllerForUser connectToDomain(DomainAddress domainAddress, String user, SensitiveCharSequence password, boolean requireAdminRights) throws RXException {

        // Show progress message
        addProgressMessage(new AuthenticatingMsg());

        // Authenticate to the domain node
        long startMilli = Time.milliTime();

        // The object that validates certificates to verify the identity of the domain node
        TrustManager trustManager = TrustManagerFactory.getInstance().create();

        // Use the appropriate connection method
        DomainControllerForUser domainForUser;
        // The admin factory is used when admin rights are required. Either way the result is used
        // as a DomainControllerForUser.
        if (requireAdminRights) {
            DomainControllerForAdminFactory domainFactory = DomainControllerForAdminFactory.getInstance(trustManager);
            domainForUser = domainFactory.connect(domainAddress, user, password);
        } else {
            DomainControllerForUserFactory domainFactory = DomainControllerForUserFactory.getInstance(trustManager);
            domainForUser = domainFactory.connect(domainAddress, user, password);
        }
        // The elapsed time also covers creating the trust manager. For example, a start of 1000
        // and an end of 1350 logs 350 ms.
        long endMilli = Time.milliTime();

        // Log timing data to be used to profile this function
        logger.info("Authenticating to the domain node took " + (endMilli-startMilli) + " ms");

        return domainForUser;
    }

    /**
     * Start the local node and connect it to the domain.
     *
     * @param domain           the interface by which the node interacts with the domain
     * @param userPrincipal    the user's Rx identity
     * @param userKeyManager   the certificate manager for this user
     * @param rootCertificate  the root certificate used by the domain
     * @return                 the started local node connected to the domain
     */
    @SuppressWarnings("rawtypes")
    private UserNode startNode(DomainControllerForUser domain, RxUserPrincipal userPrincipal, UserKeyManager userKeyManager, RootCertificate rootCertificate) throws RXException {

        // Show progress message
        addProgressMessage(new StartingNodeMsg());

        // The timing covers both starting the node and connecting it to the domain.
        long startMilli = Time.milliTime();

        // Create the local node
        UserNode node = NodeFactory.startUserNode(userPrincipal, userKeyManager, rootCertificate, rootFrameFactory);

        // Connect to the domain, shutting the node down again if that fails
        try {
            node.connect(domain);
        } catch (RXException | RuntimeException | Error e) {
            node.shutdown();
            throw e;
        }

        long endMilli = Time.milliTime();

        // Log timing data to be used to profile this function
        logger.info("Starting node took " + (endMilli-startMilli) + " ms");

        return node;
    }

    /**
     * Create a domain model.
     * @param domainURL           the address of the domain
     * @param domain              the interface to a domain from the current user
     * @param node                the local node started for this domain
     * @param nodeForUserFactory  factory to create nodes for a specific user
     * @param isFIPS              true if the domain uses FIPS mode
     * @return                    the new domain model
     * @throws InvocationException  connecting to domain model resulted in an exception
     * @throws RXException        connecting to domain model failed
     * @throws InterruptedException  if this thread is interrupted
     */
    private DomainModelType createDomainModel(String domainURL,
                                             DomainForUser domain,
                                             LocalNode node,
                                             NodeForUserFactory nodeForUserFactory,
                                             boolean isFIPS) throws InvocationException, RXException, InterruptedException {

        // Show progress message
        addProgressMessage(new LoadingSettingsMsg());

        // Load user settings
        long startMilli = Time.milliTime();

        // Store the factory and parent in the model
        Nodes nodes = new Nodes(node, nodeForUserFactory, null);

        // Create a model for the domain
        DomainModelType domainModel = factory.create(domain, domainURL, nodes, isFIPS);

        // Connect the model
        domainModel.connect();

        long endMilli = Time.milliTime();

        // Log timing data to be used to profile this function
        logger.info("Loading settings took " + (endMilli-startMilli) + " ms");

        // The model returned here has already been connected.
        return domainModel;
    }
}
