/*
 * Opens outbound TLS channels to forwarders, using the node's own key as the client identity and
 * trusting the certificate carried in each forwarder address. The static getInstance methods keep
 * the key managers and take a socket configurator from the shared
 * ForwarderSocketConfiguratorFactory. Each connect call builds a new trust manager, SSL context
 * and NIO channel factory, so no TLS state is shared between connections. NIO failures are turned
 * into RXException with address or host details.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.nio.MalformedAddressError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.ssl.SslFipsRestrictions;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.security.IdentityKeyManager;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.session.factory.ForwarderAddress;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;

public class ForwarderChannelFactoryImpl implements ForwarderChannelFactory {

    /**
     * Supplies the client key for the SSL context and the certificate returned by
     * getClientCertificate.
     */
    private final IdentityKeyManager keyManager;
    /**
     * Only read by getClientRootCertificate; it is not used when building the SSL context.
     */
    private final IdentityKeyManager rootKeyManager;
    private final ServerSocketConfigurator socketConfigurator;

    public static @NotNull ForwarderChannelFactory getInstance(IdentityKeyManager keyManager, RootCertificate rootCertificate) {
        // Wraps the bare root certificate in a RootIdentity with a null second argument, so
        // callers holding only a certificate reach the same path as callers with a root key
        // manager.
        return getInstance(keyManager, new RootIdentity(rootCertificate, null));
    }

    public static @NotNull ForwarderChannelFactory getInstance(IdentityKeyManager keyManager, IdentityKeyManager rootKeyManager) {
        // The configurator comes from the process-wide singleton, whose buffer settings were fixed
        // from system properties when it was first created.
        ServerSocketConfigurator socketConfigurator = ForwarderSocketConfiguratorFactory.getInstance().create();

        return new ForwarderChannelFactoryImpl(keyManager, rootKeyManager, socketConfigurator);
    }

    private ForwarderChannelFactoryImpl(
        IdentityKeyManager keyManager,
        IdentityKeyManager rootKeyManager,
        ServerSocketConfigurator socketConfigurator
    ) {
        this.keyManager = keyManager;
        this.rootKeyManager = rootKeyManager;
        this.socketConfigurator = socketConfigurator;
    }

    @Override
    public X509Certificate getClientCertificate() {
        return keyManager.getCertificate();
    }

    @Override
    public X509Certificate getClientRootCertificate() {
        return rootKeyManager.getCertificate();
    }

    @Override
    public NioChannel connect(NioExecutor executor, ForwarderAddress forwarderAddress) throws RXException {
        try {
            // Trust is built from the certificate that comes with this forwarder address, with
            // null as the second argument; it is rebuilt per call because each address can carry a
            // different certificate.
            TrustManager trustManager = TrustManagerFactory.getInstance().create(forwarderAddress.getCertificate(), null);
            NioChannelFactory channelFactory = createNioChannelFactory(trustManager);

            // The primary and alternate addresses are both handed to the channel factory, and the
            // connect result is unwrapped to the channel itself.
            return channelFactory.connect(executor, forwarderAddress.getAddress(), forwarderAddress.getAlternateAddresses()).getChannel();
        } catch (MalformedAddressException e) {
            // The malformed-address error reports the canonical form of the primary address; an
            // unknown host reports the host named by the exception, and any other NioException
            // goes through RXException.create.
            throw new RXException(new MalformedAddressError(forwarderAddress.getAddress().getCanonicalAddress()), e);
        } catch (UnknownHostException e) {
            throw new RXException(new UnknownHostError(e.getHost()), e);
        } catch (NioException e) {
            throw RXException.create(e);
        }
    }

    private NioChannelFactory createNioChannelFactory(TrustManager trustManager) throws RXException {
        // Combines the node key manager, as client identity, with the per-connection trust
        // manager.
        SSLContext context = SSLContextFactory.getInstance().create(keyManager, trustManager);
        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);

        // Starts from all names returned by CipherSuiteType.getAllNames; in FIPS mode the list is
        // filtered by SslFipsRestrictions before it is enabled.
        String[] suites = CipherSuiteType.getAllNames();

        if (RXSecurity.isFipsMode()) {
            suites = SslFipsRestrictions.getFipsCipherSuites(suites);
        }

        channelDecoratorFactory.setEnabledCipherSuites(suites);

        return NioChannelFactory.getInstance(socketConfigurator, channelDecoratorFactory);
    }

}
