package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForUser;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.AuthenticatingMsg;
import com.meldavex.rx.messages.domain.LoadingSettingsMsg;
import com.meldavex.rx.messages.domain.StartingNodeMsg;
import com.meldavex.rx.messages.service.InvalidPeerDomainAddressError;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.domain.authentication.PeerDomainForGuest;
import com.meldavex.rx.service.domain.authentication.PeerDomainForGuestFactory;
import com.meldavex.rx.service.domain.authentication.SharedPeerDomainForGuest;
import com.meldavex.rx.service.node.LocalNode;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.UserNode;
import com.meldavex.rx.service.node.authentication.LocalNodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUserFactoryList;
import com.meldavex.rx.service.node.authentication.PeerNodeForUserFactory;
import com.meldavex.rx.service.security.PersistentKeyPairFactory;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.UserKeyManager;
import com.meldavex.rx.service.security.UserKeyManagerFactory;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for connecting to a peer domain.
 * This includes connecting to the domain,
 * starting a local node
 * and downloading user data.
 */
public class ConnectToPeerDomainWorker extends AbstractConnectWorker<PeerDomainModel> {
    // Logging
    private static final Logger logger = LogManager.getLogger();

    // The object that creates the domain model
    private final DomainModelFactory<PeerDomainModel> factory;

    // The user interface
    private final SingleModeRootFrameFactory rootFrameFactory;

    // The URL for the peer domain
    private final String url;

    /**
     * Create and execute a task that connects to a peer domain
     *
     * @param executors         the task executors
     * @param url               the address for the peer domain
     * @param factory           the object that actually creates the domain model
     * @param rootFrameFactory  the rootFrameFactory
     * @return                  the task that was executed
     */
    public static ConnectToPeerDomainWorker execute(TaskExecutors executors, String url, DomainModelFactory<PeerDomainModel> factory, SingleModeRootFrameFactory rootFrameFactory) {
        // Create and start a task to start a node and connect to a domain
        ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String label = rb.getString("LABEL_ConnectToDomainTask");
        ConnectToPeerDomainWorker task = new ConnectToPeerDomainWorker(label, executors, url, factory, rootFrameFactory);
        // The task runs on the background executor and is returned before the connection has been
        // made.
        executors.getBackgroundExecutor().execute(task);
        return task;
    }

    /**
     * Construct a task to connect to a peer domain
     *
     * @param name              the task name used for progress messages
     * @param executors         the task executors
     * @param url               peer domain address
     * @param factory           the object that actually creates the domain model
     * @param rootFrameFactory  root frame factory
     */
    public ConnectToPeerDomainWorker(String name, TaskExecutors executors, String url, DomainModelFactory<PeerDomainModel> factory, SingleModeRootFrameFactory rootFrameFactory) {
        super(name, executors);
        this.url = url;
        this.factory = factory;
        this.rootFrameFactory = rootFrameFactory;
    }

    /**
     * This is a guest connection, so there is no prompt, no credentials and no password to clear.
     * A local node is always started.
     */
    @Override
    protected PeerDomainModel call() throws RXException, InterruptedException {
        UserNode node;                      // Set if this task creates a user node
        DomainModel domainModel;            // Set if this task creates a domain model
        SharedPeerDomainForGuest domainForUser;  // Set when domain login succeeds

        PeerDomainAddress domainAddress;
        try {
            domainAddress = PeerDomainAddress.getInstance(url);
            // The catch always throws, so all three locals are definitely assigned null before the
            // second try begins. An address that cannot be parsed fails before anything is
            // created, so no cleanup is needed.
            domainForUser = null;           // Don't create a domain connection until after checking the URL
            node = null;                    // Don't create a node until after connecting to the domain
            domainModel = null;             // Don't create a domain model until after creating node
        } catch (MalformedAddressException e) {
            // The address is not parsable.
            throw new RXException(new InvalidPeerDomainAddressError(url), e);
        }

        // Order: connect as guest, create the key manager, start the node, then build the model.
        // Each step depends on the result of the one before.
        try {
            // Connect to the domain
            domainForUser = new SharedPeerDomainForGuest(connectToDomain(domainAddress));

            // Create user key manager so we can start a node
            PersistentKeyPairFactory keyPairFactory = PersistentKeyPairFactory.getInstance(PathPolicy.getInstance().getIdentityDirectory(), SensitiveFileFactoryForUser.getInstance());
            UserKeyManagerFactory userKeyManagerFactory = UserKeyManagerFactory.getInstance(keyPairFactory);
            // The key manager is created from the shared wrapper around the guest connection, not
            // from the raw connection.
            UserKeyManager userKeyManager = userKeyManagerFactory.create(domainForUser);

            // Get the root certificate for this domain
            RootCertificate rootCertificate = userKeyManager.getRootCertificate();

            // Start a local node
            RxUserPrincipal userPrincipal = new RxUserPrincipal(domainForUser.getUserId());
            // The node is connected through the shared peer connection. That connection is also
            // passed to the peer node factory below.
            node = startNode(domainForUser, userPrincipal, userKeyManager, rootCertificate);

            // Peer nodes are resolved relative to the location of the connected peer domain
            UUID locationId = domainForUser.getLocationId();
            // The local node factory comes first. Peer nodes are looked up through the peer
            // domain's location id and its connection.
            NodeForUserFactory nodeForUserFactory = NodeForUserFactoryList.getInstance(LocalNodeForUserFactory.getInstance(node),
                                                                                       PeerNodeForUserFactory.getInstance(locationId, domainForUser));

            // Create the domain model and tell it to connect.
            return createDomainModel(url, domainForUser, node, nodeForUserFactory, domainForUser.isFIPS());

        } catch (InvocationException e) {
            // Partial state is torn down before the InvocationException is turned into an
            // RXException.
            runImplCatchCleanup(domainModel, node, domainForUser);
            throw RXException.create(e, domainForUser);
        } catch (InterruptedException | RXException | RuntimeException | Error e) {
            // Any other failure, including interruption or an Error, gets the same cleanup and is
            // then rethrown unchanged.
            runImplCatchCleanup(domainModel, node, domainForUser);
            throw e;
        }
    }

    /**
     * Teardown runs in the reverse order of creation: the model, then the node, then the guest
     * connection.
     */
    private static void runImplCatchCleanup(DomainModel domainModel, @Nullable UserNode userNode, PeerDomainForGuest domainForGuest) {
        // Disconnect the domain model
        if (domainModel != null) domainModel.disconnect();

        // Shutdown the node if it was started
        if (userNode != null) userNode.shutdown();

        // Release the domain connection
        InvocationCloser.release(domainForGuest);
    }

    /**
     * Connect to the peer domain.
     *
     * @param domainAddress       the domain address
     * @return                    a connection to the domain
     * @throws RXException  connecting to the peer domain failed
     */
    protected PeerDomainForGuest connectToDomain(PeerDomainAddress domainAddress) throws RXException {

        // Show progress message
        addProgressMessage(new AuthenticatingMsg());

        long startMilli = Time.milliTime();

        // Connect to the domain
        PeerDomainForGuestFactory domainFactory = PeerDomainForGuestFactory.getInstance();
        // The peer domain is reached as a guest, with only an address and no user name or
        // password.
        PeerDomainForGuest domainForGuest = domainFactory.connect(domainAddress);
        // The elapsed time covers only getting the factory and connecting. For example, 2000 to
        // 2120 logs 120 ms.
        long endMilli = Time.milliTime();

        // Log timing data to be used to profile this function
        logger.info("Connecting to the peer domain node took " + (endMilli-startMilli) + " ms");

        return domainForGuest;
    }

    /**
     * Start the local node and connect it to the domain.
     *
     * @param domain           the domain to which to connect
     * @param userPrincipal    the user's Rx identity
     * @param userKeyManager   the certificate manager for this user
     * @param rootCertificate  the root certificate used by the domain
     * @return                 the started local node connected to the domain
     */
    private UserNode startNode(PeerDomainForGuest domain, RxUserPrincipal userPrincipal, UserKeyManager userKeyManager, RootCertificate rootCertificate) throws RXException {

        // Show progress message
        addProgressMessage(new StartingNodeMsg());

        // The timing covers both starting the node and connecting it to the peer domain.
        long startMilli = Time.milliTime();

        // Create the local node
        UserNode node = NodeFactory.startUserNode(userPrincipal, userKeyManager, rootCertificate, rootFrameFactory);

        // Connect to the domain, shutting the node down if the connection fails
        try {
            node.connect(domain);
        } catch (RXException | RuntimeException | Error e) {
            node.shutdown();
            throw e;
        }

        long endMilli = Time.milliTime();

        // Log timing data to be used to profile this function
        logger.info("Starting local node took " + (endMilli-startMilli) + " ms");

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
    private PeerDomainModel createDomainModel(String domainURL,
                                              DomainForUser domain,
                                              LocalNode node,
                                              NodeForUserFactory nodeForUserFactory,
                                              boolean isFIPS) throws InvocationException, RXException, InterruptedException {

        // Show progress message
        addProgressMessage(new LoadingSettingsMsg());

        long startMilli = Time.milliTime();

        // Store the factory and parent in the model
        Nodes nodes = new Nodes(node, nodeForUserFactory, null);

        // Create a model for the domain
        PeerDomainModel domainModel = factory.create(domain, domainURL, nodes, isFIPS);

        // Connect the model
        domainModel.connect();

        long endMilli = Time.milliTime();

        // Log timing data to be used to profile this function
        logger.info("Creating domain model took " + (endMilli-startMilli) + " ms");

        // The model returned here has already been connected.
        return domainModel;
    }
}
