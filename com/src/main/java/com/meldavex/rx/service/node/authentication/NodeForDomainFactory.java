/*
 * Connects to a remote node as the domain and logs in as the domain controller. connect builds a
 * TLS channel whose SSL context uses the domain identity and a trust manager built from the root
 * certificate and constraints derived from the expected node principal. It then opens an
 * invocation client, looks up and version-checks the remote NodeAuthenticator, and calls
 * loginAsDomain. The result is wrapped so that releasing it closes the client; if any step fails
 * first, the client is closed here instead.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeConnectionError;
import com.meldavex.rx.messages.service.NotADomainNodeError;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.NoSuchServiceException;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.nio.NodeClientSideClientFactory;
import com.meldavex.rx.service.node.address.DomainNodeAddress;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.DomainIdentity;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.ServerCertConstraintsFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;

import java.security.cert.X509CertSelector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

public class NodeForDomainFactory
    {
    /**
     * Local credential used to build the SSL context for every connection this factory opens.
     */
    private final DomainIdentity domainIdentity;
    private final RootCertificate rootCertificate;

    @NotNull
    public static NodeForDomainFactory getInstance(DomainIdentity domainIdentity, RootCertificate rootCertificate)
        {
        return new NodeForDomainFactory(domainIdentity, rootCertificate);
        }

    private NodeForDomainFactory(final DomainIdentity domainIdentity, final RootCertificate rootCertificate)
        {
        this.domainIdentity = domainIdentity;
        this.rootCertificate = rootCertificate;
        }

    /**
     * Each call opens its own client; on success ownership of that client passes to the returned
     * NodeForDomainClient.
     */
    public final NodeForDomain connect(DomainNodeAddress address, RxNodePrincipal principal) throws RXException
        {
        InvocationClient client = null;
        try
            {
            // Properties passed along with client creation and the remote service lookup,
            // recording this call and the target address.
            ContextData contextData = new ContextData();
            contextData.setProperty("NodeForDomainFactory.connect", "null");
            contextData.setProperty("NodeForDomainFactory.connect.address", address.toString());

            // Create a channel configured for Secure Channel communications.
            NioChannelFactory channelFactory = createNioChannelFactory(principal);
            InvocationClientFactory clientFactory = InvocationClientFactory.getInstance(channelFactory, new NodeClientSideClientFactory(address));

            try
                {
                // A failure to open the connection is reported with the node's abbreviated
                // address, keeping the original as cause.
                client = clientFactory.create(address.getTransportAddress(), contextData);
                }
            catch (RXException e)
                {
                throw new RXException(new NodeConnectionError(address.getAbbreviatedAddress()), e);
                }
            NodeAuthenticator authenticator;
            try
                {
                // NoSuchServiceException means nothing is registered under the address's service
                // id, which is reported as the host not being a domain node.
                authenticator = client.getRemoteService(NodeAuthenticator.class, address.getServiceId(), contextData);
                AuthenticatorService.checkVersion(authenticator);
                }
            catch (InvocationException e)
                {
                // Remote invocation failures are converted through RXException.create, which is
                // also given the client.
                throw RXException.create(e, client);
                }
            catch (NoSuchServiceException e)
                {
                throw new RXException(new NotADomainNodeError(address.getHost()), e);
                }

            // Ok to login to the now authenticated client.
            try
                {
                // On the node, loginAsDomain checks the certificate this connection presented as
                // the domain's before returning its facade.
                NodeForDomain node = authenticator.loginAsDomain();
                return new NodeForDomainClient(node, client);
                }
            catch (InvocationException e)
                {
                throw RXException.create(e, client);
                }
            }
        catch (final RXException | RuntimeException | Error e)
            {
            InvocationCloser.close(client);
            throw e;
            }
        }

    /**
     * Each step feeds the next: the constraints come from the expected principal, the trust
     * manager combines them with the root certificate, and the SSL context pairs that trust
     * manager with domainIdentity before being wrapped in the channel decorator.
     */
    private NioChannelFactory createNioChannelFactory(RxPrincipal principal) throws RXException
        {
        X509CertSelector constraints = ServerCertConstraintsFactory.getInstance().create(principal);
        X509TrustManager trustManager = TrustManagerFactory.getInstance().create(rootCertificate, constraints);
        SSLContext context = SSLContextFactory.getInstance().create(domainIdentity, trustManager);

        // Get default secure channel decorator with 'context' SSLContext
        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);

        // Instantiate new NioChannelFactory with decorator argument
        return NioChannelFactory.getInstance(channelDecoratorFactory);
        }
    }
