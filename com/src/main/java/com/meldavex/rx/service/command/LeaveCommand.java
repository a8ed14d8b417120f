/*
 * Removes this system's domain-node entries that match a given domain address, and optionally a
 * node listening address, then writes the nodes file back and asks the running service to reload.
 * Arguments and file access are checked first, and each early failure returns its own nonzero code
 * before anything changes. The remote controller's version must equal the local build. Each
 * matching entry is then unregistered from its domain controller, and the entry is dropped from
 * the file even when that fails. Connections are cached in domainConnectionResults, so entries of
 * one domain share a single connect attempt; the cache is released and cleared after the loop.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.identifiable.definition.DomainNodeElement;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;
import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.identifiable.xml.DomainNodesFileWriter;
import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.DeleteNodePrompt;
import com.meldavex.rx.messages.commandline.DeletedDomainNodeMsg;
import com.meldavex.rx.messages.commandline.NoNodesFoundError;
import com.meldavex.rx.messages.commandline.NodeRemovalFailedError;
import com.meldavex.rx.messages.commandline.PerformingLeaveMsg;
import com.meldavex.rx.messages.commandline.ReadAccessRequiredError;
import com.meldavex.rx.messages.commandline.ServiceReloadFailedError;
import com.meldavex.rx.messages.commandline.WriteAccessRequiredError;
import com.meldavex.rx.messages.domain.VersionMismatchError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;
import com.meldavex.rx.service.InvalidArgumentsException;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.config.DomainNodesFileFactory;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdmin;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdminFactory;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.NodeIdentityFactory;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.RootCertificateFactory;
import com.meldavex.rx.service.security.ServerCertConstraintsFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.util.BuildProperties;

import java.io.File;
import java.security.cert.X509CertSelector;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

class LeaveCommand extends ServiceCommand {

    @SuppressWarnings("StringConstantNamingConvention")
    public static final String COMMAND = "leave";

    private static final Logger logger = LogManager.getLogger();

    private final LeaveArgs args;

    public static LeaveCommand create(final CallbackHandler callbackHandler,
            final ServicePathManager servicePathManager,
            final DomainVersionListener versionListener, final String[] args) throws InvalidArgumentsException {
        final LeaveArgs parsedArgs = LeaveArgs.parse(args);
        return create(callbackHandler, servicePathManager, versionListener, parsedArgs);
    }

    /**
     * Wraps the caller's handler from the inside out: with force, a ConfirmationCallbackHandler
     * built with true goes around it, then DomainCredentials holding user and password goes
     * outermost. The result is the handler later given to connect in getDomainControllerForAdmin.
     */
    public static LeaveCommand create(CallbackHandler callbackHandler,
            final ServicePathManager servicePathManager,
            final DomainVersionListener versionListener, final LeaveArgs args) {
        if (args.isForce()) {
            callbackHandler = new ConfirmationCallbackHandler(true, callbackHandler);
        }
        callbackHandler = new DomainCredentials(args.getUser(), args.getPassword(), callbackHandler);
        return new LeaveCommand(callbackHandler, servicePathManager, versionListener, args);
    }

    /**
     * Values are either a connected DomainControllerForAdmin or the RXException its connect
     * attempt threw, keyed per domain address plus root certificate; filled during the removal
     * loop and emptied in its finally block.
     */
    private Map<DomainIdentifier, Object> domainConnectionResults = new HashMap<>();

    private LeaveCommand(final CallbackHandler callbackHandler, final ServicePathManager servicePathManager,
            final DomainVersionListener versionListener, final LeaveArgs args) {
        super(callbackHandler, servicePathManager, versionListener, true);
        this.args = args;
    }

    @Override
    @SuppressWarnings({"OverlyLongMethod"})
    protected int executeImpl() {
        info(new PerformingLeaveMsg());

        DomainAddress domainAddress = null;
        DomainNodeListeningAddress nodeAddress = null;
        try {
            // Validation order matters: domain address (3), node address (5), service address read
            // access (21), nodes file write access (20), nodes file read (8); all run before any
            // remote call or file write.
            final String domainAddressArg = args.getDomainAddress();
            domainAddress = DomainAddress.getInstance(domainAddressArg);
        }
        catch (final RXException e) {
            logger.error("Invalid domain address: " + args.getDomainAddress(), e);
            error(e.getError());
            return 3;
        }
        try {
            // The node address is optional, so nodeAddress stays null when none was given and is
            // passed on as null to getNodesByAddress.
            if (args.getNodeAddress() != null) {
                nodeAddress = DomainNodeListeningAddress.getInstance(args.getNodeAddress());
            }
        }
        catch (final RXException e) {
            logger.error("Invalid node listening address: " + args.getNodeAddress(), e);
            error(e.getError());
            return 5;
        }

        ProcessAddress serviceAddress;
        try {
            // The service address is read up front, both to fail early without read access and to
            // have the target for reloadService at the end.
            serviceAddress = getServiceAddress();
        }
        catch (final RXException e) {
            final File serviceAddressFile = servicePathManager.getServiceAddressFile();
            logger.error("This command requires read access to: " + serviceAddressFile, e);
            error(new ReadAccessRequiredError(serviceAddressFile.getAbsolutePath()));
            return 21;
        }

        final File file = servicePathManager.getDomainNodesFile();
        final DomainNodesFileFactory domainNodesFileFactory = DomainNodesFileFactory.getInstance(file);
        // Write access is checked before the file is even parsed, so the command stops before
        // contacting a domain it could not record leaving.
        if (!domainNodesFileFactory.isWritable()) {
            logger.error("This command requires write access to: " + file);
            error(new WriteAccessRequiredError(file.getAbsolutePath()));
            return 20;
        }
        DomainNodesFile nodesFile;
        try {
            nodesFile = domainNodesFileFactory.create();
        }
        catch (final RXException e) {
            logger.error("Unable to read domain-nodes.xml file: " + servicePathManager.getDomainNodesFile(), e);
            error(e.getError());
            return 8;
        }

        // Final copy of domainAddress, which was declared non-final for the try block.
        final DomainAddress matchDomainAddress = domainAddress;
        final List<DomainNodeElement> matchingElements = nodesFile.getNodesByAddress(matchDomainAddress, nodeAddress);
        if (!matchingElements.isEmpty()) {
            // TODO: Consider moving connection logic to a new common class
            try {
                // This check uses a trust manager from the no-argument create, unlike the
                // per-entry trust manager built from the root certificate in
                // getDomainControllerForAdmin.
                DomainControllerForAdminFactory domainControllerForAdminFactory = DomainControllerForAdminFactory
                        .getInstance(TrustManagerFactory.getInstance().create());
                String version = domainControllerForAdminFactory.getRemoteVersion(domainAddress);
                String thisVersion = BuildProperties.getVersion();
                // A version mismatch is thrown as RXException so that it goes through the same
                // catch as a connection failure and returns 22.
                if (!version.equals(thisVersion)) {
                    throw new RXException(new VersionMismatchError(thisVersion, version));
                }
            }
            catch (final RXException e) {
                // When shouldRestart accepts the error the command ends with 0 and neither the
                // nodes file nor the domain is changed.
                if (shouldRestart(e.getError())) {
                    return 0;
                }
                logger.error("Unable to connect to domain: " + matchDomainAddress, e);
                error(e.getError());
                return 22;
            }


            // Loop through all implicated nodes
            try {
                for (DomainNodeElement element : matchingElements) {
                    // Confirmation is asked only when more than one entry matches; for example
                    // with three matches, declining the second leaves only that entry in the file.
                    // A single match is removed without asking and reported by
                    // DeletedDomainNodeMsg.
                    final boolean prompt = matchingElements.size() > 1;
                    if (!prompt || confirm(new DeleteNodePrompt(element.getNodeAddress(), args.getDomainAddress()))) {
                        // A failed remote removal only warns; the entry is still dropped locally,
                        // so leaving succeeds even if the controller is unreachable.
                        boolean removed = removeNodeFromDomain(element);
                        if (!removed) {
                            warn(new NodeRemovalFailedError(element.getNodeAddress(), args.getDomainAddress()));
                            // removal of node from domain is optional
                        }

                        // The node was removed (or we are leaving anyway)
                        // so remove it from the domain nodes file
                        nodesFile.getNodes().remove(element);
                        if (!prompt) {
                            info(new DeletedDomainNodeMsg(element.getNodeAddress(), args.getDomainAddress()));
                        }
                    }
                }
            }
            finally {
                // Runs even if the loop throws, releasing every cached connection that is a
                // TearOff; cached exceptions are skipped by the instanceof check.
                for (Object object : domainConnectionResults.values()) {
                    if (object instanceof TearOff) {
                        InvocationCloser.release((TearOff) object);
                    }
                }
                domainConnectionResults.clear();
            }

            // At this point all nodes in question are removed or we are leaving anyway
            // Write to the domain nodes file
            try {
                // The file is written once after the loop, so on failure (9) the remote removals
                // already done stay in effect and the reload is skipped.
                DomainNodesFileWriter writer = new DomainNodesFileWriter();
                writer.writeToFile(nodesFile, servicePathManager.getDomainNodesFile());
            }
            catch (final RXException e) {
                logger.error("Unable to save domain-nodes.xml file: " + servicePathManager.getDomainNodesFile(), e);
                error(e.getError());
                return 9;
            }
        }
        else {
            // No match is not an error: the message is shown and the reload still runs.
            info(new NoNodesFoundError(args.getDomainAddress()));
        }

        try {
            // A failed reload only warns; the command still returns 0 because the nodes file was
            // already saved.
            reloadService(serviceAddress);
        }
        catch (final RXException e) {
            warn(new ServiceReloadFailedError());
            logger.warn("Failed to reload RX service configuration", e);
        }

        return 0;
    }

    /**
     * Returns true only if connect, identity load and the remote removeNode all succeed; each
     * failing step logs a warning and returns false instead of throwing.
     */
    private boolean removeNodeFromDomain(final DomainNodeElement element) {
        DomainControllerForAdmin domain;
        try {
            domain = getDomainControllerForAdmin(element);
        }
        catch (RXException e) {
            logger.warn("Unable to connect to domain: " + element.getDomainAddress(), e);
            return false;
        }

        File nodeIdentityFileName = new File(element.getNodeIdentityFile());
        // The identity file named in the entry is resolved against the configuration directory, so
        // relative names work.
        File nodeIdentityFilePath = servicePathManager.getConfDirectoryResolver().getAbsolutePath(nodeIdentityFileName);
        UUID nodeId;
        try {
            FileFactory privateStreamFactory = SensitiveFileFactoryForService.getInstance();
            NodeIdentityFactory nodeIdentityFactory = NodeIdentityFactory.getInstance(privateStreamFactory);
            NodeIdentity nodeIdentity = nodeIdentityFactory.create(nodeIdentityFilePath);
            // The UUID from the identity's principal is the key the domain controller removes.
            nodeId = nodeIdentity.getPrincipal().getId();
        }
        catch (RXException e) {
            logger.warn("Unable to load node identity file: " + nodeIdentityFilePath.getAbsolutePath(), e);
            return false;
        }

        try {
            domain.removeNode(nodeId);
            return true;
        }
        catch (InvocationException e) {
            logger.warn("Unable to unregister node from the domain controller due to a communications error", e);
            return false;
        }
        catch (RXException e) {
            logger.warn("Unable to unregister node from the domain controller due to a error", e);
            return false;
        }
    }

    /**
     * Connects to the node's domain controller once per domain and root certificate;
     * the connection or the failure is cached in {@code domainConnectionResults}.
     */
    @SuppressWarnings("ReturnOfCollectionOrArrayField")
    private DomainControllerForAdmin getDomainControllerForAdmin(final DomainNodeElement element) throws RXException {
        // The root certificate is loaded on every call, even on a cache hit, because it is part of
        // the cache key; a failure here is thrown directly and not cached.
        DomainAddress domainAddress = DomainAddress.getInstance(element.getDomainAddress());
        File rootCertFileName = new File(element.getDomainCertificateFile());
        File rootCertFilePath = servicePathManager.getConfDirectoryResolver().getAbsolutePath(rootCertFileName);
        RootCertificate rootCertificate = RootCertificateFactory.getInstance().create(rootCertFilePath);
        DomainIdentifier identifier = new DomainIdentifier(domainAddress, rootCertificate);
        if (!domainConnectionResults.containsKey(identifier)) {
            try {
                // The trust manager accepts only servers chaining to this entry's root certificate
                // and meeting the constraints built for RxDomainPrincipal.
                X509CertSelector constraints = ServerCertConstraintsFactory.getInstance()
                        .create(RxDomainPrincipal.class);
                TrustManager trustManager = TrustManagerFactory.getInstance()
                        .create(rootCertFilePath, constraints);
                DomainControllerForAdminFactory factory = DomainControllerForAdminFactory.getInstance(trustManager);
                DomainControllerForAdmin domain = factory.connect(domainAddress, callbackHandler);
                domainConnectionResults.put(identifier, domain);
            }
            catch (RXException e) {
                // The failure is cached so later entries of the same domain and certificate fail
                // at once without another connect attempt.
                domainConnectionResults.put(identifier, e);
                throw e;
            }
        }
        Object result = domainConnectionResults.get(identifier);
        if (result instanceof DomainControllerForAdmin) {
            return (DomainControllerForAdmin) result;
        }
        else if (result instanceof RXException) {
            // A cached failure is rethrown as a new RXException with the same error and the cached
            // one as cause.
            throw new RXException(((RXException)result).getError(), (RXException)result);
        }
        // Reached only if the map holds something other than a controller or an RXException.
        throw new RXException(new RXInternalError());
    }

    /**
     * Cache key pairing domain address and root certificate, so one address with two different
     * certificates gets two connections; equality relies on both types' own equals.
     */
    private static class DomainIdentifier {
        private final DomainAddress address;
        private final RootCertificate certificate;

        private DomainIdentifier(final DomainAddress address, final RootCertificate certificate) {
            this.address = address;
            this.certificate = certificate;
        }

        @Override
        public boolean equals(@Nullable final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final DomainIdentifier that = (DomainIdentifier)o;

            return (address != null ? address.equals(that.address) : that.address == null)
                    && (certificate != null ? certificate.equals(that.certificate) : that.certificate == null);
        }

        @Override
        public int hashCode() {
            // Null fields hash as 0; for example address hash 7 and certificate hash 2 give 31 * 7
            // + 2 = 219.
            int result = address != null ? address.hashCode() : 0;
            result = 31 * result + (certificate != null ? certificate.hashCode() : 0);
            return result;
        }
    }
}
