package com.meldavex.rx.ipc;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.ApplicationCommunicationError;
import com.meldavex.rx.messages.service.NotAnApplicationError;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.NoSuchServiceException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.nio.ApplicationClientSideClientFactory;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.security.AuthenticatorService;

import org.jetbrains.annotations.NotNull;

/**
 * Connects to a {@link SingletonProcess} as an authenticated peer.
 */
public class SingletonProcessForPeerFactory {
    public static @NotNull SingletonProcessForPeerFactory getInstance() {
        return new SingletonProcessForPeerFactory();
    }

    private SingletonProcessForPeerFactory() {
    }

    /**
     * Connects to the primary instance as a peer, authenticating with the cookie held in the address.
     *
     * <pre>
     *     SingletonProcessForPeer singleton = SingletonProcessForPeerFactory.getInstance().connect(address);
     *     singleton.handleCommandLine(args);
     *     singleton.release();
     * </pre>
     *
     * @param address address of the primary instance
     * @return the peer API of the primary instance; releasing it closes the connection
     * @throws RXException if the address is not an application or the communication fails
     */
    public SingletonProcessForPeer connect(final ProcessAddress address) throws RXException {
        // Stays null if creation fails, so the outer handler may be asked to close a null client.
        InvocationClient client = null;
        // The inner try turns RMI failures into RXException; the outer catch then sees them too,
        // so the client is closed on every failure path.
        try {
            try {
                final ServiceAddress serviceAddress = address.getServiceAddress();
                final NioChannelFactory channelFactory = NioChannelFactory.getInstance();
                final InvocationClientFactory clientFactory = InvocationClientFactory.getInstance(channelFactory, new ApplicationClientSideClientFactory(address));
                final ContextData contextData = new ContextData();
                contextData.setProperty("SingletonProcessForPeer.connect()", "null");
                client = clientFactory.create(serviceAddress.getTransportAddress(), contextData);
                SingletonProcessAuthenticator authenticator = client.getRemoteService(SingletonProcessAuthenticator.class,
                        serviceAddress.getServiceId(), contextData);
                // Runs before loginAsPeer, so the cookie is sent only after this check passes.
                AuthenticatorService.checkVersion(authenticator);
                // getCookie returns a copy of the secret from the address.
                SingletonProcessForPeer process = authenticator.loginAsPeer(address.getCookie());
                /**
                 * Wrap the result so that the client is closed when the process is released.
                 *
                 * See {@link SingletonProcessForPeerClient} for details.
                 */
                process = SingletonProcessForPeerClient.getInstance(process, client);
                // From here on, releasing the returned object closes the client.
                return process;
            } catch (final NoSuchServiceException ex) {
                /**
                 * The endpoint does not offer the authenticator service
                 */
                throw new RXException(new NotAnApplicationError(address.getFullAddressWithoutCookie()), ex);
            } catch (final InvocationException ex) {
                /**
                 * The remote call failed
                 */
                throw new RXException(new ApplicationCommunicationError(), ex);
            }
        } catch (final RXException | RuntimeException | Error ex) {
            /**
             * On failure the client is not handed over to a {@link SingletonProcessForPeerClient}, so close it here.
             */
            InvocationCloser.close(client);
            // Rethrows the original exception unchanged after closing the client.
            throw ex;
        }
    }
}
