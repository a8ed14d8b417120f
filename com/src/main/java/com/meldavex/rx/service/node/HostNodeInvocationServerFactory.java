/*
 * Produces the TLS-secured invocation server for a host node's listening address. create builds a
 * new channel factory each time, using forwarder socket settings and an SSL context built from the
 * stored key manager. It hands that factory to InvocationServerFactory, together with a
 * server-side client factory for the same address and the stored context data. The resulting
 * server listens on the address's transport address.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.nio.InvocationServerFactory;
import com.meldavex.rx.service.nio.NodeServerSideClientFactory;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.state.service.EndPointFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostNodeInvocationServerFactory implements EndPointFactory<InvocationServer>{

    private final HostNodeListeningAddress address;
    private final X509KeyManager keyManager;

    /**
     * Never null, because the constructor always wraps the argument in a new ContextData, even
     * when the caller passed null.
     */
    @NotNull
    private final ContextData contextData;

    @NotNull
    public static HostNodeInvocationServerFactory getInstance(HostNodeListeningAddress address,
                                                              X509KeyManager keyManager,
                                                              @Nullable ContextData contextData) {
        return new HostNodeInvocationServerFactory(address, keyManager, contextData);
    }

    private HostNodeInvocationServerFactory(HostNodeListeningAddress address,
                                     X509KeyManager keyManager,
                                     @Nullable ContextData contextData) {
        this.address = address;
        this.keyManager = keyManager;
        // Wrapping the nullable argument keeps this field non-null, as its annotation states.
        this.contextData = new ContextData(contextData);
    }

    @Override
    public InvocationServer create() throws RXException {
        NioChannelFactory channelFactory = createNioChannelFactory();

        InvocationServerFactory serverFactory = InvocationServerFactory.getInstance(channelFactory, new NodeServerSideClientFactory(address), contextData);
        return serverFactory.create(address.getTransportAddress());
    }

    private NioChannelFactory createNioChannelFactory() throws RXException {
        ServerSocketConfigurator socketConfigurator = ForwarderSocketConfiguratorFactory.getInstance().create();
        SSLContext context = SSLContextFactory.getInstance().create(keyManager, null);
        // The SSL context feeds the decorator factory, so channels from the returned factory are
        // wrapped by the secure decorator.
        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);

        return NioChannelFactory.getInstance(socketConfigurator, channelDecoratorFactory);
    }
}
