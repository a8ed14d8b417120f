/*
 * Builds TLS-protected invocation servers for a node; each server listens on the node's transport
 * address and requires every connecting client to present a certificate. getInstance derives a
 * trust manager from the root certificate and a set of client-certificate constraints. The private
 * constructor stores that trust manager with the key manager and context data. Each create call
 * then builds a fresh secure channel factory and invocation server from that stored state.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.authentication.ListeningAddress;
import com.meldavex.rx.service.nio.InvocationServerFactory;
import com.meldavex.rx.service.nio.NodeServerSideClientFactory;
import com.meldavex.rx.service.security.ClientCertConstraintsFactory;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.service.state.service.EndPointFactory;

import java.security.cert.X509CertSelector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeInvocationServerFactory implements EndPointFactory<InvocationServer>
{

    private final ListeningAddress address;

    private final KeyManager keyManager;

    private final TrustManager trustManager;

    /**
     * Never null: the constructor always stores a new ContextData here, even when the caller
     * passes null, and create hands it to every server this factory builds.
     */
    @NotNull private final ContextData contextData;

    /**
     * Method gets an instance of the NodeInvocationServerFactory
     *
     * @param address transport address.
     * @param keyManager key (i.e. node identity)
     * @param rootCertificate root certificate
     * @param contextData optional context data to be used on a per-client basis
     * @return an instance of the NodeInvocationServerFactory
     * @throws RXException if the trust manager cannot be created
     */
    @NotNull
    public static NodeInvocationServerFactory getInstance(ListeningAddress address, KeyManager keyManager, RootCertificate rootCertificate, @Nullable ContextData contextData) throws RXException
    {
        // The constraints are built first because the trust manager on the next line is created
        // from both the root certificate and these constraints.
        X509CertSelector constraints = ClientCertConstraintsFactory.getInstance().create();

        X509TrustManager trustManager = TrustManagerFactory.getInstance().create(rootCertificate, constraints);

        return new NodeInvocationServerFactory(address, keyManager, trustManager, contextData);
    }

    private NodeInvocationServerFactory(ListeningAddress address, KeyManager keyManager, TrustManager trustManager, @Nullable ContextData contextData)
    {
        this.address = address;

        this.keyManager = keyManager;

        this.trustManager = trustManager;

        // Wrapping the nullable argument in a new ContextData is what keeps this field non-null
        // for create.
        this.contextData = new ContextData(contextData);
    }

    /* non-javadoc (see EndPointFactory) */
    @Override
    public InvocationServer create() throws RXException
    {
        // A new channel factory, and with it a new SSLContext, is built on every call, so servers
        // made by repeated calls do not share channel objects.
        NioChannelFactory channelFactory = createNioChannelFactory(keyManager, trustManager);

        // The server-side client factory and context data are combined with the TLS channel
        // factory above, so the resulting server accepts connections only through those secure
        // channels.
        InvocationServerFactory serverFactory = InvocationServerFactory.getInstance(channelFactory, new NodeServerSideClientFactory(address), contextData);

        return serverFactory.create(address.getTransportAddress());
    }

    private static NioChannelFactory createNioChannelFactory(KeyManager nodeIdentity, TrustManager trustManager) throws RXException
    {
        ServerSocketConfigurator socketConfigurator = ForwarderSocketConfiguratorFactory.getInstance().create();

        // Create an SSLContext from the identity and the trust manager.
        SSLContext context = SSLContextFactory.getInstance().create(nodeIdentity, trustManager);

        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);

        // Requiring client authentication makes the TLS handshake demand a client certificate. The
        // trust manager built in getInstance then checks that certificate; without this flag,
        // clients without a certificate could connect.
        channelDecoratorFactory.setNeedClientAuth(true);

        return NioChannelFactory.getInstance(socketConfigurator, channelDecoratorFactory);
    }
}
