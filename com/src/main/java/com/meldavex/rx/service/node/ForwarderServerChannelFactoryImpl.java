/*
 * Builds server-side TLS listeners for forwarded traffic on an address derived from the node's own
 * listening address. getInstance fixes that address and a socket configurator once. Each listen
 * call then creates a new SSL context from the node key and the caller's trust manager, requires
 * client certificates, enables only the cipher suite the caller chose, and listens. NIO failures
 * are mapped to RXException in the same way as in ForwarderChannelFactoryImpl.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.nio.MalformedAddressError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.authentication.ListeningAddress;
import com.meldavex.rx.service.security.IdentityKeyManager;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;

public class ForwarderServerChannelFactoryImpl implements ForwarderServerChannelFactory {

    private final IdentityKeyManager keyManager;
    /**
     * Fixed at construction, so every listen call uses the same scheme, host and port.
     */
    private final NioAddress listeningAddress;
    private final ServerSocketConfigurator socketConfigurator;

    public static @NotNull ForwarderServerChannelFactoryImpl getInstance(ListeningAddress nodeListeningAddress, IdentityKeyManager keyManager) {
        NioAddress forwarderAddress = getForwarderListeningAddress(nodeListeningAddress);
        ServerSocketConfigurator socketConfigurator = ForwarderSocketConfiguratorFactory.getInstance().create();

        return new ForwarderServerChannelFactoryImpl(keyManager, forwarderAddress, socketConfigurator);
    }

    private static NioAddress getForwarderListeningAddress(ListeningAddress nodeListeningAddress) {
        NioAddress address = nodeListeningAddress.getTransportAddress();

        // Schemes other than rxp/rxps get a wildcard port, so the listener binds to a random port.
        // For rxp and rxps the port of the node listening address is kept.
        if (!address.getScheme().equals("rxp") && !address.getScheme().equals("rxps")) {
            // Both branches pass null for the last two arguments, so only the scheme, host and
            // port of the transport address are kept.
            return NioAddress.getInstance(address.getScheme(), address.getHost(), 0, null, null);
        } else {
            return NioAddress.getInstance(address.getScheme(), address.getHost(), address.getPort(), null, null);
        }
    }

    private ForwarderServerChannelFactoryImpl(IdentityKeyManager keyManager, NioAddress listeningAddress, ServerSocketConfigurator socketConfigurator) {
        this.keyManager = keyManager;
        this.listeningAddress = listeningAddress;
        this.socketConfigurator = socketConfigurator;
    }

    @Override
    public X509Certificate getServerCertificate() {
        // Clients are shown the certificate from the same key manager that supplies the server key
        // in the SSL context.
        return keyManager.getCertificate();
    }

    @Override
    public NioServerChannel listen(NioExecutor executor, TrustManager trustManager, CipherSuiteType cipherSuite) throws RXException {
        try {
            // The trust manager and cipher suite come from the caller on each call, so a new SSL
            // context and channel factory are made for every listener.
            NioChannelFactory channelFactory = createNioChannelFactory(trustManager, cipherSuite);

            return channelFactory.listen(executor, listeningAddress).getChannel();
        } catch (MalformedAddressException e) {
            // Reports the stored listening address, which may already have port 0 instead of the
            // node's configured port.
            throw new RXException(new MalformedAddressError(listeningAddress.getCanonicalAddress()), e);
        } catch (UnknownHostException e) {
            throw new RXException(new UnknownHostError(e.getHost()), e);
        } catch (NioException e) {
            throw RXException.create(e);
        }
    }

    private NioChannelFactory createNioChannelFactory(TrustManager trustManager, CipherSuiteType cipherSuite) throws RXException {
        SSLContext context = SSLContextFactory.getInstance().create(keyManager, trustManager);
        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);

        // If they don't negotiate client auth we fail the connection.
        channelDecoratorFactory.setNeedClientAuth(true);
        // Only this one suite is enabled, so the handshake can only agree on it; a null
        // cipherSuite would throw when getName is called.
        channelDecoratorFactory.setEnabledCipherSuites(new String[] {cipherSuite.getName()});

        return NioChannelFactory.getInstance(socketConfigurator, channelDecoratorFactory);
    }

}
