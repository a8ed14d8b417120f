/*
 * Builds the TLS endpoints of a peer domain from one domain identity and one socket configurator.
 * create opens the invocation server on the configured transport address, trusting what the
 * default TrustManagerFactory allows, and records the address the server actually bound. listen
 * later opens the forwarder server channel: it derives its address from that recorded address,
 * uses the caller's trust manager, allows exactly one cipher suite and requires client
 * authentication. The recorded address is the only state the two paths share, and it is read and
 * written only through synchronized accessors.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.nio.MalformedAddressError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.domain.address.PeerDomainListeningAddress;
import com.meldavex.rx.service.nio.InvocationServerFactory;
import com.meldavex.rx.service.nio.PeerDomainServerSideClientFactory;
import com.meldavex.rx.service.node.ForwarderSocketConfiguratorFactory;
import com.meldavex.rx.service.security.DomainIdentity;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PeerToPeerServerFactory implements EndPointFactory<InvocationServer>, ForwarderServerChannelFactory {

    public static PeerToPeerServerFactory getInstance(PeerDomainListeningAddress address, DomainIdentity domainIdentity, @Nullable ContextData contextData) {
        ServerSocketConfigurator socketConfigurator = ForwarderSocketConfiguratorFactory.getInstance().create();
        return new PeerToPeerServerFactory(address, domainIdentity, socketConfigurator, contextData);
    }

    private static NioAddress getForwarderListeningAddress(@Nullable NioChannelAddress invocationServerAddress) {
        if (invocationServerAddress == null) {
            return PeerDomainListeningAddress.getInstance().getServiceAddress().getTransportAddress();
        }
        else if (invocationServerAddress.getScheme().equals("rxp") || invocationServerAddress.getScheme().equals("rxps")) {
            return NioAddress.getInstance(invocationServerAddress.getScheme(), invocationServerAddress.getHost(), invocationServerAddress.getPort(), null, null);
        }
        else {
            return NioAddress.getInstance(invocationServerAddress.getScheme(), invocationServerAddress.getHost(), 0, null, null);
        }
    }

    private final PeerDomainListeningAddress address;
    private final DomainIdentity domainIdentity;
    private final ServerSocketConfigurator socketConfigurator;
    @NotNull
    private final ContextData contextData;
    /**
     * Null until create has run; set from the bound server's local address and read by listen.
     */
    private NioChannelAddress invocationServerAddress;

    public PeerToPeerServerFactory(PeerDomainListeningAddress address, DomainIdentity domainIdentity, ServerSocketConfigurator socketConfigurator, @Nullable ContextData contextData) {
        this.address = address;
        this.domainIdentity = domainIdentity;
        this.socketConfigurator = socketConfigurator;
        // A new ContextData is built from the argument, so the field holds its own instance and
        // not the caller's object.
        this.contextData = new ContextData(contextData);
    }

    @Override
    public InvocationServer create() throws RXException {
        X509TrustManager trustManager = TrustManagerFactory.getInstance().create();
        SSLContext context = SSLContextFactory.getInstance().create(domainIdentity, trustManager);
        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);
        NioChannelFactory channelFactory = NioChannelFactory.getInstance(socketConfigurator, channelDecoratorFactory);
        InvocationServerFactory serverFactory = InvocationServerFactory.getInstance(channelFactory, new PeerDomainServerSideClientFactory(address), contextData);
        InvocationServer server = serverFactory.create(address.getTransportAddress());
        // The actual local address is recorded rather than the configured one, so listen derives
        // the forwarder address from where the server really bound.
        setInvocationServerAddress(server.getLocalAddress());
        return server;
    }

    @Override
    public X509Certificate getServerCertificate() {
        return domainIdentity.getCertificate();
    }

    @Override
    public NioServerChannel listen(NioExecutor executor, TrustManager trustManager, CipherSuiteType cipherSuite) throws RXException {
        // The address is read once under the lock, so the forwarder address and the error message
        // below both refer to the same value.
        NioChannelAddress invocationServerAddress = getInvocationServerAddress();
        NioAddress forwarderListeningAddress = getForwarderListeningAddress(invocationServerAddress);
        try {
            // A new SSL context is built for each call, from the caller's trust manager instead of
            // the default one used in create.
            SSLContext context = SSLContextFactory.getInstance().create(domainIdentity, trustManager);
            SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);
            // Exactly one cipher suite is enabled, the one the caller passes, and peers must
            // present a client certificate.
            channelDecoratorFactory.setEnabledCipherSuites(new String[]{cipherSuite.getName()});
            channelDecoratorFactory.setNeedClientAuth(true);
            NioChannelFactory channelFactory = NioChannelFactory.getInstance(socketConfigurator, channelDecoratorFactory);
            return channelFactory.listen(executor, forwarderListeningAddress).getChannel();
        } catch (MalformedAddressException e) {
            throw new RXException(new MalformedAddressError(forwarderListeningAddress.getCanonicalAddress()), e);
        } catch (UnknownHostException e) {
            throw new RXException(new UnknownHostError(e.getHost()), e);
        } catch (NioException e) {
            throw RXException.create(e);
        }
    }

    private synchronized NioChannelAddress getInvocationServerAddress() {
        return invocationServerAddress;
    }

    private synchronized void setInvocationServerAddress(NioChannelAddress invocationServerAddress) {
        this.invocationServerAddress = invocationServerAddress;
    }
}
