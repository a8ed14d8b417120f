package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NotAPeerDomainError;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.ssl.SslFipsRestrictions;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.NoSuchServiceException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.nio.PeerDomainClientSideClientFactory;
import com.meldavex.rx.service.security.AnonymousKeyManager;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for connecting to a peer domain as a guest. A local {@link PeerDomainForGuest} is obtained by calling
 * {@link PeerDomainAuthenticator#loginAsGuest(java.util.UUID)} on the server.
 */
public class PeerDomainForGuestFactory {

    /**
     * The key manager used to create the SSL session which will be used by the NIO channel factory.
     */
    private final KeyManager keyManager;

    /**
     * The trust manager used to create the SSL session which will be used by the NIO channel factory.
     */
    private final TrustManager trustManager;

    @NotNull
    public static PeerDomainForGuestFactory getInstance() {

        KeyManager keyManager = new AnonymousKeyManager();
        TrustManager trustManager = TrustManagerFactory.getInstance().create();

        return new PeerDomainForGuestFactory(keyManager, trustManager);
    }

    /**
     * Package-private so other key and trust managers can be supplied in place of the defaults
     * from getInstance.
     */
    PeerDomainForGuestFactory(KeyManager keyManager, TrustManager trustManager) {
        this.keyManager = keyManager;
        this.trustManager = trustManager;
    }

    /**
     * Connect to a specific peer domain as a guest.
     *
     * @param address The peer domain address to connect to.
     * @return The client connection to the peer domain if successful.  It must be released when finished with.
     * @throws RXException Thrown if an error occurs trying to connect to the remote peer domain or logging in as the guest.
     */

    public final PeerDomainForGuest connect(PeerDomainAddress address) throws RXException {

        // Stays null if client creation throws. The catch block below hands it to InvocationCloser
        // in either case.
        InvocationClient client = null;
        try {

            ContextData contextData = new ContextData();
            // The key is the class simple name plus ".connect.address", i.e.
            // "PeerDomainForGuestFactory.connect.address".
            contextData.setProperty(PeerDomainForGuestFactory.class.getSimpleName() + ".connect.address", address.toString());

            ServiceAddress serviceAddress = address.getServiceAddress();

            //Create the NIO channel factory we are going to use.
            NioChannelFactory channelFactory = createNioChannelFactory();

            //Create an invocation client factory for the peer domain client side.
            InvocationClientFactory clientFactory = InvocationClientFactory.getInstance(
                channelFactory,
                new PeerDomainClientSideClientFactory(address));

            //Create the client.  That creation should attempt to connect.
            client = clientFactory.create(serviceAddress.getTransportAddress(), contextData);

            //Get the authentication service.
            PeerDomainAuthenticator authenticator;
            try {

                authenticator = client.getRemoteService(PeerDomainAuthenticator.class, serviceAddress.getServiceId(), contextData);
                AuthenticatorService.checkVersion(authenticator);
            }
            catch(NoSuchServiceException e) {

                // No service at that id on the remote end is reported as the address not being a
                // peer domain.
                throw new RXException(new NotAPeerDomainError(address.toString()), e);
            }
            catch(InvocationException e) {

                throw RXException.create(e, client);
            }

            //Log in as the guest and wrap the result.
            try {
                PeerDomainForGuest domain = authenticator.loginAsGuest(address.getGuestId());
                // On success the client is not closed here. Ownership passes to the returned
                // wrapper, which closes it on release. If wrapping throws RXException, the catch
                // below closes the client.
                return PeerDomainForGuestClient.getInstance(domain, client);
            }
            catch(InvocationException e) {

                throw RXException.create(e, client);
            }
        }
        catch(RXException | RuntimeException | Error e) {

            //RXException or any runtime or error must close the client if it was created, otherwise, the caller must.
            InvocationCloser.close(client);
            // Rethrows the original exception after closing, so callers see the real cause.
            // InvocationExceptions were already converted to RXException above.
            throw e;
        }
    }

    private NioChannelFactory createNioChannelFactory() throws RXException {

        SSLContext context = SSLContextFactory.getInstance().create(keyManager, trustManager);
        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);

        //Enable all of the cipher suites we know about.  If we are in FIPS mode, those ciphers will be restricted.
        String[] suites = CipherSuiteType.getAllNames();

        //In FIPS mode, the fips restrictions need to be applied.
        if(RXSecurity.isFipsMode()) {
            // Uses the process FIPS mode at connect time, before the returned wrapper locks it to
            // the domain's mode.
            suites = SslFipsRestrictions.getFipsCipherSuites(suites);
        }

        channelDecoratorFactory.setEnabledCipherSuites(suites);

        return NioChannelFactory.getInstance(channelDecoratorFactory);
    }
}
