/*
 * Opens a node's authenticated connection to its domain controller. getInstance builds a trust
 * manager from the root certificate and the standard server-certificate constraints for a domain
 * principal. connect builds an SSL channel from the node's identity and that trust manager,
 * creates an InvocationClient and checks the authenticator's version. It then logs in as node and
 * wraps the result in DomainControllerForNodeClient. On a failure inside connect, the client is
 * closed before the exception propagates.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.DomainAuthenticationError;
import com.meldavex.rx.messages.service.NotADomainControllerError;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.NoSuchServiceException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.nio.DomainClientSideClientFactory;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.ServerCertConstraintsFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.security.util.KeyLength;

import java.security.cert.X509CertSelector;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for nodes to connect to their domain controller.
 */
public class DomainControllerForNodeFactory {

    private static final Logger logger = LogManager.getLogger();

    /**
     * The node's own identity: it is the key manager of the SSL context and the source of the
     * public key checked for FIPS.
     */
    private final NodeIdentity nodeKeyManager;
    private final TrustManager domainTrustManager;
    private final DomainAddress domainAddress;
    /**
     * Passed both to client creation and to the service lookup in connect.
     */
    private final ContextData contextData;



    /**
     * Create an instance of this class.
     * <p/>
     * Assume standard constraints for the server certificate.
     */
    @NotNull
    public static DomainControllerForNodeFactory getInstance(NodeIdentity nodeKeyManager, RootCertificate rootCertificate, DomainAddress domainAddress, @Nullable ContextData contextData) throws RXException {

        final X509CertSelector constraints = ServerCertConstraintsFactory.getInstance().create(RxDomainPrincipal.class);
        final X509TrustManager trustManager = TrustManagerFactory.getInstance().create(rootCertificate, constraints);

        return new DomainControllerForNodeFactory(nodeKeyManager, trustManager, domainAddress, contextData);
    }


    private DomainControllerForNodeFactory(NodeIdentity nodeKeyManager, X509TrustManager domainTrustManager, DomainAddress domainAddress, @Nullable ContextData contextData) {
        this.nodeKeyManager = nodeKeyManager;
        this.domainTrustManager = domainTrustManager;
        this.domainAddress = domainAddress;
        // Stores a new ContextData built from the argument, which may be null.
        this.contextData = new ContextData(contextData);
    }


    public DomainAddress getDomainAddress() {
        return domainAddress;
    }


    /**
     * Connect to the domain of the node.
     */
    public DomainControllerForNode connect() throws RXException {

        // Declared outside the try so the outer catch can close it; it is still null if the
        // failure happens before creation.
        InvocationClient client = null;

        try {
            try {
                final ServiceAddress serviceAddress = domainAddress.getServiceAddress();

                final NioChannelFactory channelFactory = createNioChannelFactory();
                final InvocationClientFactory clientFactory = InvocationClientFactory.getInstance(channelFactory, new DomainClientSideClientFactory(domainAddress));
                client = clientFactory.create(serviceAddress.getTransportAddress(), contextData);

                final DomainControllerAuthenticator authenticator = client.getRemoteService(
                    DomainControllerAuthenticator.class,
                    serviceAddress.getServiceId(), contextData
                );
                // The version is checked before login, so an incompatible domain is rejected
                // before logging in.
                AuthenticatorService.checkVersion(authenticator);
                DomainControllerForNode domain = authenticator.loginAsNode();

                // Wrapping locks this process to the domain's FIPS mode, and releasing the
                // returned domain then also closes the client.
                domain = DomainControllerForNodeClient.getInstance(domain, client);

                // The key-length check runs only when the domain reports FIPS mode.
                if (domain.isFIPS()) {

                    // Check for valid node certificate.
                    checkIfNodeIsFipsCompliant(client);
                }

                return domain;
            }
            catch (NoSuchServiceException ex) {
                throw new RXException(new NotADomainControllerError(domainAddress.toString()), ex);
            }
            catch (InvocationException ex) {
                throw RXException.create(ex, client);
            }
        }
        catch (RXException|RuntimeException|Error ex) {
            InvocationCloser.close(client);
            throw ex;
        }
    }



    /**
     * If the domain is set for FIPS, then this node must be as well. The node's public key must be a minimum of 3072 bits.
     */
    private void checkIfNodeIsFipsCompliant(InvocationClient client) throws RXException {
        // The cast expects an RSA key. Any other key type throws ClassCastException, which connect
        // catches as a RuntimeException before closing the client.
        final RSAPublicKey publicKey = (RSAPublicKey) nodeKeyManager.getPublicKey();
        final int keySize = KeyLength.getLength(publicKey);

        // Example: a 2048-bit key is rejected and a 3072-bit key passes.
        if (keySize < 3072) {

            logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because domain is set for FIPS mode, but node has a public key of insufficient length.");

            throw new RXException(new DomainAuthenticationError());
        }
    }


    private NioChannelFactory createNioChannelFactory() throws RXException {

        // The node identity serves as the SSL key manager and the domain trust manager checks the
        // controller's certificate.
        final SSLContext sslContext = SSLContextFactory.getInstance().create(nodeKeyManager, domainTrustManager);

        final SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(sslContext);

        return NioChannelFactory.getInstance(channelDecoratorFactory);
    }
}
