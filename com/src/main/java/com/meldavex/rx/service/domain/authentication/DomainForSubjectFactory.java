/*
 * Opens a TLS connection to a domain controller and fetches its authenticator service, leaving the
 * login itself to a subclass. The connect overloads defer to the inherited implementation, and
 * this class supplies its hooks. getInvocationClient builds a transport client over a secure
 * channel, getAuthenticator obtains and version-checks the remote DomainControllerAuthenticator on
 * that client, and the abstract login turns it into the user-facing service. The key and trust
 * managers given at construction feed the SSLContext built for each client.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.DomainConnectionError;
import com.meldavex.rx.messages.service.NotADomainControllerError;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.NoSuchServiceException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.authentication.PasswordAuthConnectionFactory;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.nio.DomainClientSideClientFactory;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.SSLContextFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.security.auth.callback.CallbackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * {@link DomainForSubjectFactory} provides methods for connecting to a domain controller.  The methods
 * {@link #connect(DomainAddress, java.lang.String, CharSequence)}, {@link #connect(DomainAddress,
 * CallbackHandler)} and {@link #connect(DomainAddress, CallbackHandler, int)}
 * return an instance of a {@link DomainControllerForUser} object for the logged in user.
 */
public abstract class DomainForSubjectFactory<ServiceType extends DomainControllerForUser>
        extends PasswordAuthConnectionFactory<DomainAddress, DomainControllerAuthenticator, ServiceType>
{
    /**
     * Together with trustManager, this is the only input to the SSLContext, and both are fixed for
     * the factory's lifetime.
     */
    private final KeyManager keyManager;
    private final TrustManager trustManager;

    protected DomainForSubjectFactory(final KeyManager keyManager, final TrustManager trustManager)
    {
        this.keyManager = keyManager;
        this.trustManager = trustManager;
    }

    /**
     * Forwards unchanged to the inherited implementation; the two overloads below do the same.
     */
    @Override
    public ServiceType connect(@NotNull final DomainAddress address, final String user, final CharSequence password) throws RXException
    {
        return super.connect(address, user, password);
    }

    @Override
    public ServiceType connect(final DomainAddress address, final CallbackHandler callbackHandler) throws RXException
    {
        return super.connect(address, callbackHandler);
    }

    @Override
    public ServiceType connect(final DomainAddress address, final CallbackHandler callbackHandler, final int maxLoginAttempts) throws RXException
    {
        return super.connect(address, callbackHandler, maxLoginAttempts);
    }

    @Override
    protected InvocationClient getInvocationClient(DomainAddress address) throws RXException
    {
        // A new channel factory, and with it a new SSLContext, is built on every call rather than
        // shared between connections.
        NioChannelFactory channelFactory = createNioChannelFactory();
        InvocationClientFactory clientFactory = InvocationClientFactory.getInstance(channelFactory, new DomainClientSideClientFactory(address));

        try
        {
            // This context data travels with the client creation request, and the address is also
            // stored as text under its own key.
            ContextData contextData = new ContextData();
            contextData.setProperty("DomainForSubjectFactory.getInvocationClient()", "null");

            // Store the address as a String in the invocation context.
            contextData.setProperty("DomainForSubjectFactory.getInvocationClient().address", address.toString());

            // The client connects to the address's transport address, not to its string form.
            return clientFactory.create(address.getTransportAddress(), contextData);
        }
        catch (RXException e)
        {
            // Any creation failure is rewrapped as a DomainConnectionError naming the abbreviated
            // address, with the original exception kept as the cause.
            throw new RXException(new DomainConnectionError(address.getAbbreviatedAddress()), e);
        }
    }

    @Override
    protected DomainControllerAuthenticator getAuthenticator(DomainAddress address, final InvocationClient client) throws RXException
    {
        try
        {
            ContextData contextData = new ContextData();
            contextData.setProperty("DomainForSubjectFactory.getAuthenticator()", "null");

            // Looks up the authenticator by the address's service id on the client that is already
            // open.
            DomainControllerAuthenticator authenticator =
                    client.getRemoteService(DomainControllerAuthenticator.class, address.getServiceId(), contextData);

            // An authenticator that fails AuthenticatorService's version check is rejected here,
            // before it is handed back for login.
            AuthenticatorService.checkVersion(authenticator);

            return authenticator;
        }
        catch (NoSuchServiceException e)
        {
            // No service under that id means the remote end is not a domain controller, and this
            // is reported with the abbreviated address.
            throw new RXException(new NotADomainControllerError(address.getAbbreviatedAddress()), e);
        }
        catch (InvocationException e)
        {
            // Any other invocation failure is converted by RXException.create, which is given the
            // client as well.
            throw RXException.create(e, client);
        }
    }

    /**
     * Subclasses use the authenticator, user name and password to build and return the service for
     * the logged-in user.
     */
    @Override
    protected abstract ServiceType login(final InvocationClient client, final DomainControllerAuthenticator authenticator, final String user, final SensitiveCharSequence password) throws RXException, InvocationException;

    private NioChannelFactory createNioChannelFactory() throws RXException
    {
        SSLContext context = SSLContextFactory.getInstance().create(keyManager, trustManager);

        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);

        channelDecoratorFactory.setAllowDownLevelCiphers();

        return NioChannelFactory.getInstance(channelDecoratorFactory);
    }
}
