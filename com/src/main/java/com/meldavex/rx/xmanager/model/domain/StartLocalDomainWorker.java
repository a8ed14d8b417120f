/*
 * Starts a peer-to-peer domain on this machine as a background task and turns it into a connected
 * XManagerDomainModel. The worker first loads or creates the root identity and then the domain
 * identity, each kept as a certificate file in the identity directory. It then starts the domain,
 * logs in as admin and builds the node factories and the model, posting a progress message and
 * logging the elapsed time at each stage. A failure at any step undoes whatever was already built
 * before the exception is rethrown.
 */
package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.identifiable.definition.RxRootPrincipal;
import com.meldavex.rx.jni.rxnative.DefaultDirectoryFactory;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForUser;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.AuthenticatingMsg;
import com.meldavex.rx.messages.domain.LoadingSettingsMsg;
import com.meldavex.rx.messages.domain.StartingDomainMsg;
import com.meldavex.rx.messages.general.DirectoryCreateError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.DomainFactory;
import com.meldavex.rx.service.domain.LocalDomain;
import com.meldavex.rx.service.domain.PeerToPeerDomain;
import com.meldavex.rx.service.domain.RepositoryFactory;
import com.meldavex.rx.service.domain.address.PeerDomainListeningAddress;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.domain.authentication.LocalPeerDomainForUser;
import com.meldavex.rx.service.domain.authentication.LocalPeerDomainForUserDecorator;
import com.meldavex.rx.service.node.LocalNode;
import com.meldavex.rx.service.node.authentication.HostNodeForUserCache;
import com.meldavex.rx.service.node.authentication.HostNodeForUserFactory;
import com.meldavex.rx.service.node.authentication.HostNodeForUserFactoryImpl;
import com.meldavex.rx.service.node.authentication.HostNodeForUserManager;
import com.meldavex.rx.service.node.authentication.LocalNodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUserFactoryList;
import com.meldavex.rx.service.security.CertificateIdentityFileWriter;
import com.meldavex.rx.service.security.DomainIdentity;
import com.meldavex.rx.service.security.DomainIdentityFactory;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;

public class StartLocalDomainWorker extends AbstractConnectWorker<XManagerDomainModel> {
    private static final org.apache.logging.log4j.Logger logger = LogManager.getLogger();

    /**
     * Reads the task title from the resource bundle and submits the new worker to the background
     * executor. The worker is returned at once, so the caller can track it while call() runs on
     * another thread.
     */
    public static StartLocalDomainWorker execute(TaskExecutors taskExecutors, DomainModelFactory<XManagerDomainModel> factory, RepositoryFactory repositoryFactory, SingleModeRootFrameFactory rootFrameFactory, boolean isFIPS) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String title = bundle.getString("LABEL_ConnectToDomainTask");
        StartLocalDomainWorker worker = new StartLocalDomainWorker(title, taskExecutors, factory, repositoryFactory, rootFrameFactory, isFIPS);
        taskExecutors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private final DomainModelFactory<XManagerDomainModel> factory;
    private final RepositoryFactory repositoryFactory;
    private final SingleModeRootFrameFactory rootFrameFactory;
    private final boolean isFIPS;

    private StartLocalDomainWorker(String title, TaskExecutors taskExecutors, DomainModelFactory<XManagerDomainModel> factory, RepositoryFactory repositoryFactory, SingleModeRootFrameFactory rootFrameFactory, boolean isFIPS)
    {
        super(title, taskExecutors);
        this.factory = factory;
        this.repositoryFactory = repositoryFactory;
        this.rootFrameFactory = rootFrameFactory;
        this.isFIPS = isFIPS;
    }

    @Override
    protected XManagerDomainModel call()throws RXException, InterruptedException {
        XManagerDomainModel domainModel = null;
        LocalPeerDomainForUser domainForUser = null;
        PeerToPeerDomain domain = null;
        try {
            RootIdentity rootIdentity = getRootIdentity();
            DomainIdentity domainIdentity = getDomainIdentity(rootIdentity);
            domain = startDomain(rootIdentity, domainIdentity);
            domainForUser = connectToDomain(domain);
            HostNodeForUserFactory hostNodeForUserFactory = HostNodeForUserFactoryImpl.getInstance(domainForUser);
            HostNodeForUserManager hostNodeForUserManager = HostNodeForUserManager.getInstance(hostNodeForUserFactory);
            // The factory list combines a factory for the local node with the host-node manager,
            // and the same manager is also handed to the model as its cache.
            NodeForUserFactory nodeForUserFactory = NodeForUserFactoryList.getInstance(LocalNodeForUserFactory.getInstance(domain.getNode()), hostNodeForUserManager);
            domainModel = createDomainModel(domainForUser, domain.getNode(), nodeForUserFactory, hostNodeForUserManager);
        } catch(InterruptedException | RXException | RuntimeException | Error e) {
            runImplCatchCleanup(domainModel, domainForUser, domain);
            throw e;
        }

        return domainModel;
    }

    /**
     * Tears things down in the reverse order of creation: the model is disconnected first, then
     * the user session is released, and last the domain is shut down. A domain that is still null
     * means startup failed before it existed, so there is nothing to shut down.
     */
    private static void runImplCatchCleanup(DomainModel domainModel, DomainForUser domainForUser, @Nullable LocalDomain domain) {
        if(domainModel != null) {
            domainModel.disconnect();
        }
        InvocationCloser.release(domainForUser);
        if(domain != null) {
            domain.shutdown();
        }
    }

    /**
     * The directory is created if it is missing; an IOException becomes an RXException carrying
     * the directory's absolute path. An existing "root" file is loaded, and is only replaced when
     * its certificate is not signed with SHA256WithRSA.
     */
    private RootIdentity getRootIdentity()throws RXException {
        File rootPath = PathPolicy.getInstance().getIdentityDirectory();

        try {
            DefaultDirectoryFactory.getInstance().ensureDirectoryExists(rootPath);
        } catch (IOException e) {
            throw new RXException(new DirectoryCreateError(rootPath.getAbsolutePath()), e);
        }

        File identityFile = new File(rootPath, "root");
        FileFactory fileFactory = SensitiveFileFactoryForUser.getInstance();
        RootIdentityFactory factory = RootIdentityFactory.getInstance(fileFactory);
        RootIdentity rootIdentity;
        if (!identityFile.exists()) {
            rootIdentity = createRootIdentity(identityFile, fileFactory, factory);
        } else {
            rootIdentity = factory.create(identityFile);

            // Regenerate Root Identity Certificates not signed with SHA256WithRSA.
            if (!rootIdentity.getCertificate().getSigAlgName().equalsIgnoreCase("SHA256WithRSA")) {
                logger.warn("Detected invalid Root Identity Certificate, regenerating Certificate.");
                rootIdentity = createRootIdentity(identityFile, fileFactory, factory);
            }
        }
        return rootIdentity;
    }

    /**
     * Each call uses a fresh random UUID, so regenerating gives a new root principal rather than
     * reissuing the old one. The result is written to identityFile, overwriting it, through the
     * per-user sensitive-file factory.
     */
    private RootIdentity createRootIdentity(File identityFile,FileFactory fileFactory, RootIdentityFactory factory) throws RXException {
        // Generate Root Identity with random UUID every time.
        String host = LocalHost.getInstance().getCanonicalName();
        RxRootPrincipal rxRootPrincipal = new RxRootPrincipal(UUID.randomUUID());
        RootIdentity rootIdentity = factory.generate(host, rxRootPrincipal);
        CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(fileFactory);
        writer.write(rootIdentity, identityFile);
        return rootIdentity;

    }


    /**
     * Follows the same load-or-create pattern as getRootIdentity, using the "domain" file. It
     * needs the root identity already resolved, because a newly generated domain identity is built
     * from it.
     */
    private DomainIdentity getDomainIdentity(RootIdentity rootIdentity)throws RXException {
        File rootPath = PathPolicy.getInstance().getIdentityDirectory();

        try {
            DefaultDirectoryFactory.getInstance().ensureDirectoryExists(rootPath);
        } catch (IOException e) {
            throw new RXException(new DirectoryCreateError(rootPath.getAbsolutePath()), e);
        }

        File identityFile = new File(rootPath, "domain");
        FileFactory fileFactory = SensitiveFileFactoryForUser.getInstance();
        DomainIdentityFactory factory = DomainIdentityFactory.getInstance(fileFactory);
        DomainIdentity domainIdentity;
        if (!identityFile.exists()) {
            domainIdentity = createDomainIdentity(rootIdentity, identityFile, fileFactory, factory);
        } else {
            domainIdentity = factory.create(identityFile);

            if (!domainIdentity.getCertificate().getSigAlgName().equalsIgnoreCase("SHA256WithRSA")) {
                logger.warn("Detected invalid Domain Identity Certificate, regenerating Certificate.");
                domainIdentity = createDomainIdentity(rootIdentity, identityFile, fileFactory, factory);
            }
        }
        return domainIdentity;
    }

    /**
     * A new domain principal with a random UUID is generated from the host's canonical name and
     * the root identity, then written to identityFile before it is returned.
     */
    private DomainIdentity createDomainIdentity(RootIdentity rootIdentity, File identityFile, FileFactory fileFactory, DomainIdentityFactory factory) throws RXException {
        // Generate Domain Identity with random UUID every time.
        String host = LocalHost.getInstance().getCanonicalName();
        RxDomainPrincipal domainPrincipal = new RxDomainPrincipal(UUID.randomUUID());
        DomainIdentity domainIdentity = factory.generate(host, domainPrincipal,rootIdentity);
        CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(fileFactory);
        writer.write(domainIdentity,identityFile);

        return domainIdentity;

    }

    /**
     * The progress message is posted before the blocking start, so the user sees the stage while
     * it runs. The elapsed time covers only the DomainFactory call.
     */
    private PeerToPeerDomain startDomain(RootIdentity rootIdentity, DomainIdentity domainIdentity) throws RXException {
        addProgressMessage(new StartingDomainMsg());
        long start = Time.milliTime();
        PeerToPeerDomain domain = DomainFactory.startPeerToPeerDomain(PeerDomainListeningAddress.getInstance(), rootIdentity, domainIdentity, repositoryFactory, rootFrameFactory);
        long stop = Time.milliTime();
        logger.info("Starting domain took " + (stop - start) + " ms");
        return domain;
    }

    /**
     * The admin session is wrapped in LocalPeerDomainForUserClient, so releasing the session also
     * shuts down the domain it came from.
     */
    private LocalPeerDomainForUser connectToDomain(PeerToPeerDomain domain) throws RXException {
        addProgressMessage(new AuthenticatingMsg());
        long start = Time.milliTime();
        LocalPeerDomainForUser domainForUser = domain.loginAsAdmin();
        domainForUser = new LocalPeerDomainForUserClient(domainForUser, domain);
        long stop = Time.milliTime();
        logger.info("Authenticating to the domain took " + (stop - start) + " ms");
        return domainForUser;
    }

    /**
     * Builds Nodes from the local node and the factories, then has the model factory create a
     * model named "local" with the FIPS flag. An InvocationException raised during creation
     * becomes an RXException with RXInternalError. connect() runs after creation, outside that
     * try.
     */
    private XManagerDomainModel createDomainModel(LocalPeerDomainForUser domain, LocalNode localNode, NodeForUserFactory nodeForUserFactory, HostNodeForUserCache hostNodeForUserFactory) throws RXException, InterruptedException {
        addProgressMessage(new LoadingSettingsMsg());
        long start = Time.milliTime();
        final XManagerDomainModel domainModel;
        try {
            Nodes nodes = new Nodes(localNode, nodeForUserFactory, hostNodeForUserFactory);
            domainModel = factory.create(domain, "local", nodes, isFIPS);
        } catch (InvocationException e) {
            throw new RXException(new RXInternalError(), e);
        }
        domainModel.connect();
        long stop = Time.milliTime();
        logger.info("Loading settings took " + (stop - start) + " ms");
        return domainModel;
    }

    /**
     * Ties the domain's lifetime to the session. The finally block makes sure the domain is shut
     * down even when the wrapped release throws InvocationException.
     */
    private static class LocalPeerDomainForUserClient extends LocalPeerDomainForUserDecorator {
        private final PeerToPeerDomain localDomain;

        private LocalPeerDomainForUserClient(LocalPeerDomainForUser domainForUser, PeerToPeerDomain localDomain) {
            super(domainForUser);
            this.localDomain = localDomain;
        }

        @Override
        public void release() throws InvocationException {
            try {
                super.release();
            } finally {
                localDomain.shutdown();
            }
        }
    }
}
