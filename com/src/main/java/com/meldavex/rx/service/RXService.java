/*
 * Runs the service process by building managers for domains, domain nodes and host nodes, plus an
 * endpoint manager and an authenticator, and registering all five with addStateful. Before start
 * it checks the demo license, records the process id, reads the three node files, creates any
 * missing certificate identities and upgrades domain databases, and only then hands each config
 * set to its manager. After start it writes the listening address, with a random cookie, into a
 * locked address file, and a lock held by another process fails the start. Shutdown releases that
 * lock and then clears the pid, while reload and restart act on the managers in between.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.identifiable.definition.DomainControllersFile;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;
import com.meldavex.rx.identifiable.definition.HostNodesFile;
import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxRootPrincipal;
import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.ipc.ProcessAddressFile;
import com.meldavex.rx.ipc.ProcessListeningAddress;
import com.meldavex.rx.javatuner.environment.IEnvironmentReader;
import com.meldavex.rx.javatuner.environment.NotAuthorizedException;
import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.jni.rxnative.DirectoryFactory;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveDirectoryFactoryForService;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.DemoLicenseExpiredError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.javatuner.TuningLoadError;
import com.meldavex.rx.messages.service.InvalidRootCertificateError;
import com.meldavex.rx.messages.service.ServiceAlreadyRunningError;
import com.meldavex.rx.messages.service.UnknownProcessAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.authentication.ServiceAuthenticatorService;
import com.meldavex.rx.service.config.DomainConfig;
import com.meldavex.rx.service.config.DomainConfigFactory;
import com.meldavex.rx.service.config.DomainNodeConfig;
import com.meldavex.rx.service.config.DomainNodeConfigFactory;
import com.meldavex.rx.service.config.DomainNodesFileFactory;
import com.meldavex.rx.service.config.DomainsFileFactory;
import com.meldavex.rx.service.config.HostNodeConfig;
import com.meldavex.rx.service.config.HostNodeConfigFactory;
import com.meldavex.rx.service.config.HostNodesFileFactory;
import com.meldavex.rx.service.domain.DatabaseFactory;
import com.meldavex.rx.service.domain.DatabaseFactoryImpl;
import com.meldavex.rx.service.domain.DomainLauncherFactory;
import com.meldavex.rx.service.node.DomainNodeLauncherFactory;
import com.meldavex.rx.service.node.HostNodeLauncherFactory;
import com.meldavex.rx.service.security.CertificateIdentityFileWriter;
import com.meldavex.rx.service.security.DomainIdentity;
import com.meldavex.rx.service.security.DomainIdentityFactory;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.NodeIdentityFactory;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.service.state.service.EndPointManager;
import com.meldavex.rx.util.ProcessId;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xmanager.DemoLicenseManager;

import java.io.IOException;
import java.security.interfaces.DSAPublicKey;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RXService extends StatefulObject
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Matched as a substring of the root certificate's signature algorithm name, so SHA256withRSA
     * passes while SHA1withRSA draws a warning at start.
     */
    private static final String PREF_SIG_ALGORITHM = "256";

    private final DomainsFileFactory domainsFileFactory;
    private final DomainConfigFactory domainConfigFactory;
    private final DomainNodesFileFactory domainNodesFileFactory;
    private final DomainNodeConfigFactory domainNodeConfigFactory;
    private final HostNodesFileFactory hostNodesFileFactory;
    private final HostNodeConfigFactory hostNodeConfigFactory;
    private final RXServicePidFile pidFile;
    private final ProcessAddressFile addressFile;
    /**
     * Generated once per instance and embedded in the published process address; getCookie only
     * ever hands out copies.
     */
    private final byte[] cookie;

    private final DomainManager domainManager;
    private final DomainNodeManager domainNodeManager;
    private final HostNodeManager hostNodeManager;
    /**
     * Holds the invocation server whose bound address afterStart publishes.
     */
    private final EndPointManager<InvocationServer> endPointManager;

    private final ServiceAuthenticatorService serviceAuthenticator;

    /**
     * Takes the listening address from the ServiceAddress system property when it is defined,
     * otherwise the default, and reads the service id from that same address so the id and the
     * invocation server agree.
     */
    public static RXService create(ServicePathManager paths) throws RXException  {
        ProcessListeningAddress serviceListeningAddress;
        if (SystemProperties.ServiceAddress.isDefined()) {
            serviceListeningAddress = ProcessListeningAddress.getInstance(SystemProperties.ServiceAddress.get());
        } else {
            serviceListeningAddress = ProcessListeningAddress.getInstance();
        }
        ServiceInvocationServerFactory invocationServerFactory =
            ServiceInvocationServerFactory.getInstance(serviceListeningAddress);
        return create(invocationServerFactory, serviceListeningAddress.getServiceId(), paths);
    }

    /**
     * Points every file and config factory at the locations from the path manager; the address
     * file is written through the sensitive file factory.
     */
    @NotNull
    public static RXService create(EndPointFactory<InvocationServer> endPointFactory, int serviceId, ServicePathManager paths)
            throws RXException {
        return new RXService(endPointFactory, serviceId,
                DomainsFileFactory.getInstance(paths.getDomainsFile()),
                DomainConfigFactory.getInstance(paths.getConfDirectoryResolver(), paths.getDataDirectoryResolver()),
                DomainNodesFileFactory.getInstance(paths.getDomainNodesFile()),
                DomainNodeConfigFactory.getInstance(paths.getConfDirectoryResolver()),
                HostNodesFileFactory.getInstance(paths.getHostNodesFile()),
                HostNodeConfigFactory.getInstance(paths.getConfDirectoryResolver()),
                RXServicePidFile.getInstance(paths.getPidFile()),
                ProcessAddressFile.getInstance(paths.getServiceAddressFile(), SensitiveFileFactoryForService.getInstance()));
    }


    public RXService(EndPointFactory<InvocationServer> endPointFactory, int serviceId,
                     DomainsFileFactory domainsFileFactory,
                     DomainConfigFactory domainConfigFactory,
                     DomainNodesFileFactory domainNodesFileFactory,
                     DomainNodeConfigFactory domainNodeConfigFactory,
                     HostNodesFileFactory hostNodesFileFactory,
                     HostNodeConfigFactory hostNodeConfigFactory,
                     RXServicePidFile pidFile,
                     ProcessAddressFile addressFile) throws RXException
    {
        super(logger);
        this.domainsFileFactory = domainsFileFactory;
        this.domainConfigFactory = domainConfigFactory;
        this.domainNodesFileFactory = domainNodesFileFactory;
        this.domainNodeConfigFactory = domainNodeConfigFactory;
        this.hostNodesFileFactory = hostNodesFileFactory;
        this.hostNodeConfigFactory = hostNodeConfigFactory;
        this.pidFile = pidFile;
        this.addressFile = addressFile;

        // One cookie for the life of this object, created before start so afterStart can embed it.
        this.cookie = ProcessAddress.generateCookie();


        final String rxsConfContent;
        final ServicePropertiesFile serviceProperties;

        // Both values come from one reader that reads its files in its own constructor; the tuning
        // content is null when no tuning file exists.
        try {
            IEnvironmentReader environmentReader = new RXServiceEnvironmentReader();
            rxsConfContent = environmentReader.getServiceConf();
            serviceProperties = new ServicePropertiesFile(environmentReader.getServiceTuningFile());
        } catch (NotAuthorizedException e) {
            throw new RXException(new RXInternalError(), e);
        } catch (IOException e) {
            throw new RXException(new TuningLoadError(), e);
        }

        // All three launcher factories receive the same configuration text and properties.
        this.domainManager = DomainManager.create(DomainLauncherFactory.create(rxsConfContent, serviceProperties));
        this.domainNodeManager = DomainNodeManager.create(DomainNodeLauncherFactory.create(rxsConfContent, serviceProperties));
        this.hostNodeManager = HostNodeManager.create(HostNodeLauncherFactory.create(rxsConfContent, serviceProperties));
        this.endPointManager = EndPointManager.create(endPointFactory);

        // Created last because it needs the endpoint manager and this service.
        this.serviceAuthenticator = ServiceAuthenticatorService.create(endPointManager, serviceId, this);

        // Registration order is domains, domain nodes, host nodes, endpoint, then authenticator.
        addStateful(this.domainManager);
        addStateful(this.domainNodeManager);
        addStateful(this.hostNodeManager);
        addStateful(this.endPointManager);
        addStateful(this.serviceAuthenticator);
    }

    /**
     * Prepares everything the managers depend on; any RXException thrown here propagates out of
     * the start.
     */
    @Override
    protected void beforeStart() throws RXException
    {
        // An expired time-limited demo stops the start here, before the pid file is touched.
        checkDemoLicense();

        RXSecurity.init();

        int pid = ProcessId.get();
        logger.info("RX service running as process " + pid);

        // Cleared again in afterShutdown.
        pidFile.setPid(pid);

        DomainControllersFile domainsFile = domainsFileFactory.create();
        Set<DomainConfig> domains = domainConfigFactory.create(domainsFile.getDomains());

        DomainNodesFile domainNodesFile = domainNodesFileFactory.create();
        Set<DomainNodeConfig> domainNodes = domainNodeConfigFactory.create(domainNodesFile.getNodes());


        HostNodesFile hostNodesFile = hostNodesFileFactory.create();
        Set<HostNodeConfig> hostNodes = hostNodeConfigFactory.create(hostNodesFile.getNodes());

        // The root identity is handled first for each domain because createDomainIdentityIfNeeded
        // loads the root identity file to generate the domain identity.
        for (DomainConfig domain : domains) {
            createRootIdentityIfNeeded(domain);
            createDomainIdentityIfNeeded(domain);
            upgradeDomainDatabaseIfNeeded(domain);
        }

        // Host nodes get the same root-then-node order but no database upgrade, and domain nodes
        // get no identity work here.
        for (HostNodeConfig hostNode : hostNodes) {
            createRootIdentityIfNeeded(hostNode);
            createNodeIdentityIfNeeded(hostNode);
        }



        // Managers are configured only after every identity file and database is in place.
        configureDomains(domains);
        configureDomainNodes(domainNodes);
        configureHostNodes(hostNodes);
    }

    /**
     * Publishes the address clients use to reach this service and detects a second running
     * service.
     */
    @Override
    protected void afterStart() throws RXException
    {
        InvocationServer server = endPointManager.get();
        NioChannelAddress listeningAddress = server.getLocalAddress();

        // Without a bound address nothing is published or locked; only a warning is logged.
        if (listeningAddress != null) {
            NioAddress nioAddress = listeningAddress;
            if (listeningAddress.isAnyLocalAddress())
            {
                // listening address is any local (e.g. 0.0.0.0, ::0)
                // replace with a loopback address
                nioAddress = NioAddress.getInstance(listeningAddress.getScheme(), "localhost", listeningAddress.getPort(),
                        listeningAddress.getPath(), listeningAddress.getParameters());
            }

            ServiceAddress serviceAddress = ServiceAddress.getInstance(
                nioAddress, serviceAuthenticator.getServiceId());
            ProcessAddress address = ProcessAddress.getInstance(serviceAddress, cookie);
            // Logged without the cookie so the cookie stays out of the log.
            logger.info("The service's address is " + address.getFullAddressWithoutCookie());

            // lock returns the address already held by another process, or null when this process
            // obtained the lock.
            ProcessAddress peerAddress = addressFile.lock(address);
            if (peerAddress != null) {
                throw new RXException(new ServiceAlreadyRunningError());
            }

        } else {
            logger.warn("The service has no listening address");
        }
    }

    /**
     * Releases the address file lock taken in afterStart.
     */
    @Override
    protected void beforeShutdown()
    {
        addressFile.unlock();
    }

    @Override
    protected void afterShutdown()
    {
        pidFile.clearPid();
    }

    /**
     * Returns a copy so callers cannot alter the cookie held here.
     */
    public byte[] getCookie()
    {
        return cookie.clone();
    }

    /**
     * Re-reads all three files and reconfigures the managers, but unlike beforeStart it creates no
     * identities and upgrades no databases. Errors are logged, not thrown, and a failure partway
     * leaves earlier sections applied: if the domain nodes file fails, domains are already
     * reconfigured and host nodes are not.
     */
    public void reload()
    {
        try {
            DomainControllersFile domainsFile = domainsFileFactory.create();
            Set<DomainConfig> domains = domainConfigFactory.create(domainsFile.getDomains());
            this.configureDomains(domains);

            DomainNodesFile nodesFile = domainNodesFileFactory.create();
            Set<DomainNodeConfig> nodes = domainNodeConfigFactory.create(nodesFile.getNodes());
            this.configureDomainNodes(nodes);

            HostNodesFile hostNodesFile = hostNodesFileFactory.create();
            Set<HostNodeConfig> hostNodes = hostNodeConfigFactory.create(hostNodesFile.getNodes());
            this.configureHostNodes(hostNodes);
        } catch (RXException e) {
            logger.error("Error reloading node configuration.", e);
        }
    }

    /**
     * Synchronized on this so reconfiguration from reload and from start cannot interleave on the
     * same manager.
     */
    private synchronized void configureDomains(Set<DomainConfig> domains)
    {
        domainManager.configure(domains);
    }

    private synchronized void configureDomainNodes(Set<DomainNodeConfig> nodes)
    {
        domainNodeManager.configure(nodes);
    }

    private synchronized void configureHostNodes(Set<HostNodeConfig> nodes)
    {
        hostNodeManager.configure(nodes);
    }

    /**
     * Only a time-limited demo license can expire; other licenses pass straight through.
     */
    private void checkDemoLicense() throws RXException
    {
        DemoLicenseManager licenseManager = DemoLicenseManager.getInstance();
        if (licenseManager.isTimeLimitedDemo() && licenseManager.isExpired()) {
            throw new RXException(new DemoLicenseExpiredError(licenseManager.getExpirationDate()));
        }
    }

    /**
     * A missing root identity file gets a new identity for the local canonical host name with a
     * random UUID principal. An existing file is loaded and checked: a DSA public key is an error
     * that stops the start, while a signature algorithm without 256 in its name only logs a
     * warning.
     */
    private void createRootIdentityIfNeeded(DomainConfig config) throws RXException
    {
        final FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();

        RootIdentityFactory factory = RootIdentityFactory.getInstance(fileFactory);

        if (!config.getRootIdentityFile().exists()) {
            String localhost = LocalHost.getInstance().getCanonicalName();
            RxRootPrincipal principal = new RxRootPrincipal(UUID.randomUUID());
            RootIdentity rootIdentity = factory.generate(localhost, principal);

            CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(fileFactory);
            writer.write(rootIdentity, config.getRootIdentityFile());
        } else {
            RootIdentity rootIdentity = factory.create(config.getRootIdentityFile());

            // Logs the explanation, then throws a root certificate error.
            if (rootIdentity.getCertificate().getPublicKey() instanceof DSAPublicKey) {
                String errorMsg = "The domain root certificate was generated by an earlier version of Reflection X "
                        + "that used DSA keys for TLS key exchange. Reflection X now creates certificates using RSA "
                        + "keys. You can upgrade certificates by removing existing certificates. See the “Upgrade "
                        + "Digital Certificates used by Reflection X Domains” help topic for details.";
                logger.error(errorMsg);
                throw new RXException(new InvalidRootCertificateError());
            }

            final String rootCerSigAlgName = rootIdentity.getCertificate().getSigAlgName();

            if (!rootCerSigAlgName.contains(PREF_SIG_ALGORITHM)) {
                String warnMsg = "The domain root certificate generated by an earlier version of Reflection X "
                        + "is signed using the " + rootCerSigAlgName + " algorithm. Current versions create certificates "
                        + "signed using the more secure SHA-256 RSA algorithm. You can upgrade certificates by removing "
                        + "existing certificates. See Help for details.";
                logger.warn(warnMsg);
            }
        }
    }

    /**
     * Requires the root identity file, which createRootIdentityIfNeeded has just ensured; an
     * existing domain identity file is left untouched.
     */
    private void createDomainIdentityIfNeeded(DomainConfig config) throws RXException
    {
        if (!config.getDomainIdentityFile().exists()) {
            final FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
            RootIdentityFactory rootIdentityFactory = RootIdentityFactory.getInstance(fileFactory);
            RootIdentity rootIdentity = rootIdentityFactory.create(config.getRootIdentityFile());;
            String localhost = LocalHost.getInstance().getCanonicalName();
            RxDomainPrincipal domainPrincipal = new RxDomainPrincipal(UUID.randomUUID());

           DomainIdentityFactory domainIdentityFactory = DomainIdentityFactory.getInstance(fileFactory);
           DomainIdentity domainIdentity = domainIdentityFactory.generate(
                    localhost, domainPrincipal, rootIdentity);

            CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(fileFactory);
            writer.write(domainIdentity, config.getDomainIdentityFile());
        }
    }

    /**
     * Runs for every domain on every start; whether anything changes is decided by
     * DatabaseFactoryImpl.upgrade.
     */
    private void upgradeDomainDatabaseIfNeeded(DomainConfig config) throws RXException {
        DirectoryFactory directoryFactory = SensitiveDirectoryFactoryForService.getInstance();
        DatabaseFactory factory = new DatabaseFactoryImpl(
                config.getDatabaseDirectory(), directoryFactory);
        factory.upgrade();
    }

    /**
     * Unlike the domain overload, an existing host node root file is neither loaded nor checked
     * for key type or algorithm.
     */
    private void createRootIdentityIfNeeded(HostNodeConfig config) throws RXException
    {
        if (!config.getRootIdentityFile().exists()) {
            String localhost = LocalHost.getInstance().getCanonicalName();
            RxRootPrincipal principal = new RxRootPrincipal(UUID.randomUUID());
            final FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
            RootIdentityFactory rootIdentityFactory = RootIdentityFactory.getInstance(fileFactory);
            RootIdentity rootIdentity = rootIdentityFactory.generate(localhost, principal);

            CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(fileFactory);
            writer.write(rootIdentity, config.getRootIdentityFile());
        }
    }

    /**
     * Generates a node identity from the stored root identity when the node identity file is
     * missing; the root file must already exist.
     */
    private void createNodeIdentityIfNeeded(HostNodeConfig config) throws RXException
    {
        if (!config.getNodeIdentityFile().exists()) {
            final FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
            RootIdentityFactory rootIdentityFactory = RootIdentityFactory.getInstance(fileFactory);
            RootIdentity rootIdentity = rootIdentityFactory.create(config.getRootIdentityFile());;
            String localhost = LocalHost.getInstance().getCanonicalName();
            RxNodePrincipal nodePrincipal = new RxNodePrincipal(UUID.randomUUID());

           NodeIdentityFactory factory = NodeIdentityFactory.getInstance(fileFactory);
           NodeIdentity nodeIdentity = factory.generate(
                    localhost, nodePrincipal, rootIdentity);

            CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(fileFactory);
            writer.write(nodeIdentity, config.getNodeIdentityFile());
        }
    }

    /**
     * Restart a domain, domain node or host node
     * @param address process address
     * @throws RXException if no domain or node has the given address
     */
    public void restart(@NotNull String address) throws RXException
    {
        // Tried in order, domains, then domain nodes, then host nodes; the first manager that
        // returns true ends the search.
        if (domainManager.restart(address)
                || domainNodeManager.restart(address)
                || hostNodeManager.restart(address)) {
            return;
        }
        // Reached only when none of the three managers recognised the address.
        throw new RXException(new UnknownProcessAddressError(address));
    }
}
