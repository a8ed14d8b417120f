/*
 * Opens a TLS invocation client to a host node, looks up its authenticator service and logs the
 * user in through recruit. The node it returns closes the client and shuts down the repository
 * session factory when released. The three protected steps are supplied to
 * PasswordAuthConnectionFactory, and their parameters fix their order: getInvocationClient yields
 * the client that getAuthenticator needs, and login needs both. The two public connect methods
 * differ only in how the password arrives: through a callback handler, with the user name filled
 * in from the address, or as a given character sequence.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeConnectionError;
import com.meldavex.rx.messages.service.NotAHostNodeError;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.NoSuchServiceException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.authentication.PasswordAuthConnectionFactory;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubjectService;
import com.meldavex.rx.service.domain.authentication.LocalPeerDomainForUser;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.nio.NodeClientSideClientFactory;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.NotNull;

/**
 * Factory to connect a client to a specific node.
 *
 */
public class HostNodeForUserFactoryImpl extends PasswordAuthConnectionFactory<HostNodeAddress, HostNodeAuthenticator, HostNodeForUser> implements HostNodeForUserFactory {
    private final LocalPeerDomainForUser localDomainForUser;
    /**
     * Trust manager for every SSL context that createNioChannelFactory builds; the one-argument
     * getInstance takes the default from TrustManagerFactory.
     */
    private final TrustManager trustManager;

    @NotNull
    public static HostNodeForUserFactoryImpl getInstance(LocalPeerDomainForUser localDomainForUser) {
        TrustManager trustManager = TrustManagerFactory.getInstance().create();
        return new HostNodeForUserFactoryImpl(localDomainForUser, trustManager);
    }

    public static HostNodeForUserFactoryImpl getInstance(LocalPeerDomainForUser localDomainForUser, TrustManager trustManager) {
        return new HostNodeForUserFactoryImpl(localDomainForUser, trustManager);
    }

    protected HostNodeForUserFactoryImpl(LocalPeerDomainForUser localDomainForUser, TrustManager trustManager) {
        this.localDomainForUser = localDomainForUser;
        this.trustManager = trustManager;
    }

    @Override
    public HostNodeForUser connect(HostNodeAddress address, CallbackHandler callbackHandler) throws RXException {
        // The wrapper answers name prompts with the address's user, so the caller's handler is
        // asked only for the remaining callbacks, such as the password.
        MyCallbackHandler handler = new MyCallbackHandler(address.getUser(), callbackHandler);
        return connect(address, handler, 1);
    }

    /**
     * The user name always comes from the address, so it cannot differ from the user the node is
     * addressed with.
     */
    public HostNodeForUser connect(HostNodeAddress address, CharSequence password) throws RXException {
        return connect(address, address.getUser(), password);
    }

    @Override
    protected InvocationClient getInvocationClient(HostNodeAddress address) throws RXException {
        // A new channel factory, and with it a new SSL context, is built for each client this
        // method creates.
        NioChannelFactory channelFactory = createNioChannelFactory();
        InvocationClientFactory clientFactory = InvocationClientFactory.getInstance(channelFactory, new NodeClientSideClientFactory(address));

        try {
            ContextData contextData = new ContextData();
            contextData.setProperty("HostNodeForUserFactoryImpl.getInvocationClient.address", address.toString());

            return clientFactory.create(address.getTransportAddress(), contextData);
        } catch (RXException e) {
            throw new RXException(new NodeConnectionError(address.getAbbreviatedAddress()), e);
        }
    }

    @Override
    protected HostNodeAuthenticator getAuthenticator(HostNodeAddress address, InvocationClient client) throws RXException {
        try {
            ContextData contextData = new ContextData();
            contextData.setProperty("HostNodeForUserFactoryImpl.getAuthenticator.address", address.toString());

            HostNodeAuthenticator authenticator = client.getRemoteService(HostNodeAuthenticator.class, address.getServiceId(), contextData);
            // The version check runs here, before login, so if it throws, recruit is never reached
            // and no password is sent to the node.
            AuthenticatorService.checkVersion(authenticator);
            return authenticator;
        } catch (NoSuchServiceException e) {
            throw new RXException(new NotAHostNodeError(address.getAbbreviatedAddress()), e);
        } catch (InvocationException e) {
            throw RXException.create(e, client);
        }
    }

    @Override
    protected HostNodeForUser login(InvocationClient client, HostNodeAuthenticator authenticator, String user, SensitiveCharSequence password) throws RXException, InvocationException {
        // Identify the host node...
        RxNodePrincipal hostNodePrincipal = NodeIdentity.getNodePrincipal(authenticator);

        // Connect the local repository session factory with the remote one on the server
        RepositorySessionFactoryForSubjectService repositorySessionFactory = RepositorySessionFactoryForSubjectService.start(client, localDomainForUser.getRepositorySessionFactoryForNode(hostNodePrincipal));

        // The HostNodeForUser that is returned by recruit() is a remote stub
        // and must be managed. We create a HostNodeForUserClient with the
        // client that we own. That way when the returned HostNodeForUser
        // is released we will also close the client.
        //
        // If recruit() fails, the repository session factory is shut down.
        try {
            // The local FIPS mode is sent along; HostNodeAuthenticatorService rejects a mismatch
            // with FipsMismatchError before it checks any credentials.
            HostNodeForUser node = authenticator.recruit(user, password, RXSecurity.isFipsMode(), repositorySessionFactory );
            // From here on the returned wrapper owns the client and the session factory service,
            // and its release closes and shuts them down even if the inner release throws.
            return HostNodeForUserClient.getInstance(node, client, repositorySessionFactory);
        } catch (RXException | InvocationException e) {
            // No wrapper was built to own the factory started above, so without this shutdown it
            // would outlive the failed login.
            repositorySessionFactory.shutdown();            
            throw e;
        }
    }

    private NioChannelFactory createNioChannelFactory() throws RXException {
        // The SSL context is built with trustManager; the server certificate checks therefore
        // depend on the trust manager chosen in getInstance.
        SSLContext context =  SSLContextFactory.getInstance().create(null, trustManager);
        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);
        return NioChannelFactory.getInstance(channelDecoratorFactory);
    }

    private static class MyCallbackHandler implements CallbackHandler {
        private final String user;
        private final CallbackHandler handler;

        private MyCallbackHandler(final String user,CallbackHandler handler) {
            this.user = user;
            this.handler = handler;
        }

        @Override
        public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
            // Each NameCallback gets the stored user; all other callbacks are collected in their
            // original order and passed to the wrapped handler in one call.
            List<Callback> unhandled = new ArrayList<Callback>();

            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    ((NameCallback)callback).setName(user);
                } else {
                    unhandled.add(callback);
                }
            }

            // When every callback was a name callback, the wrapped handler is not called at all.
            if (! unhandled.isEmpty()) {
                handler.handle(unhandled.toArray(new Callback[unhandled.size()]));
            }
        }
    }
}
