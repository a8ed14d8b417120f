/*
 * Builds and starts the two kinds of domain: a domain controller and a peer-to-peer domain. For
 * each kind, a public overload takes the listening address and identities, derives the trust
 * manager, server factories and context data, and passes them to a lower-level overload. That
 * overload constructs the domain and calls start before returning it. Callers that already hold
 * endpoint and channel factories can use the lower-level overloads directly. The controller path
 * also records whether the domain certificate key is at least 3072 bits and passes that on as FIPS
 * compliance.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.service.domain.address.PeerDomainListeningAddress;
import com.meldavex.rx.service.domain.authentication.RecoveryModeFile;
import com.meldavex.rx.service.domain.authentication.RecoveryModeManager;
import com.meldavex.rx.service.node.ForwarderChannelFactoryImpl;
import com.meldavex.rx.service.node.authentication.NodeForDomainFactory;
import com.meldavex.rx.service.security.ClientCertConstraintsFactory;
import com.meldavex.rx.service.security.DomainIdentity;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;
import com.meldavex.security.util.KeyLength;

import java.io.File;
import java.security.cert.X509CertSelector;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

public class DomainFactory {

    public static DomainController startDomainController(@NotNull DomainListeningAddress address,
                                                         RootIdentity rootIdentity, DomainIdentity domainIdentity,
                                                         File databaseDirectory, File recoveryModeFile)
                                                                                                    throws RXException {
        
        // This one ContextData instance is handed to the invocation server factory and to the
        // controller, and it gets its properties after the factories are built.
        ContextData contextData = new ContextData();
        // The trust manager combines the root identity's certificate with the client certificate
        // constraints from the selector.
        X509CertSelector certSelector = ClientCertConstraintsFactory.getInstance().create();
        X509TrustManager trustManager = TrustManagerFactory.getInstance()
                .create(rootIdentity.getCertificate(), certSelector);
        
        DomainControllerInvocationServerFactory invocationServerFactory =
                DomainControllerInvocationServerFactory.getInstance(address, domainIdentity, trustManager,
                        contextData);
        // Node authentication uses the domain identity together with the root certificate, which
        // is obtained through getRootCertificate rather than getCertificate.
        NodeForDomainFactory nodeAuthenticationFactory =
                NodeForDomainFactory.getInstance(domainIdentity, rootIdentity.getRootCertificate());
        RepositoryFactory repositoryFactory = DomainControllerRepositoryFactory.getInstance(databaseDirectory);
        // A RecoveryModeFile backed by the given file serves as the RecoveryModeManager the
        // controller expects.
        RecoveryModeFile recoveryModeManager = new RecoveryModeFile(recoveryModeFile);

        // For example, a 2048-bit domain key gives false, while 3072- and 4096-bit keys give true.
        boolean isFipsCompliant = isDomainCertFipsCompliant(domainIdentity);
        contextData.setProperty("ApplicationType", "DomainController");
        contextData.setProperty("DomainListeningAddress", address.toString());
        // The dispatcher id is the service id carried by the listening address.
        return startDomainController(invocationServerFactory, address.getServiceId(), rootIdentity, 
                isFipsCompliant, nodeAuthenticationFactory, repositoryFactory, recoveryModeManager,
                contextData);
    }

    public static DomainController startDomainController(EndPointFactory<InvocationServer> invocationServerFactory,
                                                         int dispatcherId,
                                                         RootIdentity rootIdentity,
                                                         boolean isFipsCompliant,
                                                         NodeForDomainFactory nodeForDomainFactory,
                                                         RepositoryFactory repositoryFactory,
                                                         RecoveryModeManager recoveryModeManager,
                                                         ContextData contextData) throws RXException {

        DomainController domain = new DomainController(invocationServerFactory, dispatcherId,
                                                                  rootIdentity, isFipsCompliant, nodeForDomainFactory,
                                                                  repositoryFactory, recoveryModeManager, contextData);

        // Start runs before the domain is returned, so if it throws an RXException the caller
        // never receives the half-started controller.
        domain.start();
        return domain;
    }

    public static PeerToPeerDomain startPeerToPeerDomain(PeerDomainListeningAddress address,
                                                         RootIdentity rootIdentity, DomainIdentity domainIdentity,
                                                         RepositoryFactory repositoryFactory,
                                                         SingleModeRootFrameFactory rootFrameFactory)
            throws RXException {
        
        ContextData contextData = new ContextData();
        contextData.setProperty("applicationType", "PeerToPeerDomain");
        
        // The peer server factory fills two roles: it is passed below both as the invocation
        // server factory and as the forwarder server channel factory.
        PeerToPeerServerFactory peerServerFactory = PeerToPeerServerFactory.getInstance(address, domainIdentity,
                contextData);
        ForwarderChannelFactory forwarderChannelFactory = ForwarderChannelFactoryImpl.getInstance(domainIdentity,
                rootIdentity);
        return startPeerToPeerDomain(peerServerFactory, address.getServiceId(), rootIdentity, domainIdentity,
                repositoryFactory, peerServerFactory, forwarderChannelFactory, rootFrameFactory);
    }

    public static PeerToPeerDomain startPeerToPeerDomain(
            EndPointFactory<InvocationServer> invocationServerFactory,
            int dispatcherId,
            RootIdentity rootIdentity,
            DomainIdentity domainIdentity,
            RepositoryFactory repositoryFactory,
            ForwarderServerChannelFactory forwarderServerChannelFactory,
            ForwarderChannelFactory forwarderChannelFactory,
            SingleModeRootFrameFactory rootFrameFactory) throws RXException {
        
        // The domain's principal comes from the domain identity, and the fixed admin user
        // principal is supplied as its administrator.
        PeerToPeerDomain domain = new PeerToPeerDomain(domainIdentity.getPrincipal(), RxUserPrincipal.ADMIN_USER_PRINCIPAL,
                invocationServerFactory, dispatcherId,
                rootIdentity, repositoryFactory, forwarderServerChannelFactory, forwarderChannelFactory,
                rootFrameFactory);
        // As with the controller, a failing start propagates its RXException and no domain is
        // returned.
        domain.start();
        return domain;
    }

    private DomainFactory() {
    }
    
    /**
     * Requires an RSA domain key; the cast throws ClassCastException for any other key type.
     */
    private static boolean isDomainCertFipsCompliant(DomainIdentity domainIdentity) throws RXException {
        RSAPublicKey domainKey = (RSAPublicKey) domainIdentity.getCertificate().getPublicKey();
        int domainKeySize = KeyLength.getLength(domainKey);
        // 3072 bits is the inclusive lower bound for a key to count as FIPS compliant.
        return domainKeySize >= 3072;
    }
}
