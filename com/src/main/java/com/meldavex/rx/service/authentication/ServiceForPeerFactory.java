/*
 * Opens an invocation client to a process address and looks up the remote ServiceAuthenticator by
 * service id. It optionally checks the authenticator's version, then logs in as a peer using the
 * address's cookie. The resulting ServiceForPeer is wrapped in a ServiceForPeerClient, so
 * releasing it closes the client. Any failure closes the client and surfaces as RXException: a
 * missing service becomes NotAServiceError and other transport failures become
 * ServiceCommunicationError.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NotAServiceError;
import com.meldavex.rx.messages.service.ServiceCommunicationError;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.NoSuchServiceException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.nio.ServiceClientSideClientFactory;
import com.meldavex.rx.service.security.AuthenticatorService;

/**
 * Connects to a running Service (that is, any subclass of RXService), and gives access to certain administration
 * functionalities to the caller (such as shutdown).
 */
public class ServiceForPeerFactory {
    /**
     * When false, connect skips the authenticator version check.
     */
    private final boolean checkVersion;

    /**
     * Version checking is on by default.
     */
    public static ServiceForPeerFactory getInstance() throws RXException {
        return new ServiceForPeerFactory(true);
    }

    public static ServiceForPeerFactory getInstance(boolean checkVersion) throws RXException {
        return new ServiceForPeerFactory(checkVersion);
    }

    private ServiceForPeerFactory(boolean checkVersion) {
        this.checkVersion = checkVersion;
    }

    public ServiceForPeer connect(ProcessAddress address) throws RXException {
        InvocationClient client = null;
        try {
            try {
                // The same context data goes to client creation and to the remote lookup; it
                // carries the target address as text under a fixed key.
                ContextData contextData = new ContextData();
                contextData.setProperty("ServiceForPeerFactory.connect.address", address.toString());

                ServiceAddress serviceAddress = address.getServiceAddress();
                NioChannelFactory channelFactory = NioChannelFactory.getInstance();
                InvocationClientFactory clientFactory = InvocationClientFactory.getInstance(channelFactory, new ServiceClientSideClientFactory(address));

                client = clientFactory.create(serviceAddress.getTransportAddress(), contextData);
                ServiceAuthenticator authenticator = client.getRemoteService(ServiceAuthenticator.class,
                    serviceAddress.getServiceId(), contextData);

                // Now we have a reference to the authenticator to check the version and return the
                // service interface for the type requested
                if (checkVersion) {
                    AuthenticatorService.checkVersion(authenticator);
                }

                ServiceForPeer service;
                // The cookie from the address is the only credential here; no user name or
                // password is involved.
                service = authenticator.loginAsPeer(address.getCookie());
                service = ServiceForPeerClient.getInstance(service, client);
                return service;
            } catch (NoSuchServiceException e) {
                // The error message uses the address without its cookie.
                throw new RXException(new NotAServiceError(address.getFullAddressWithoutCookie()), e);
            } catch (InvocationException e) {
                throw new RXException(new ServiceCommunicationError(), e);
            }
        } catch (RXException e) {
            // These outer handlers also close the client for the exceptions converted above.
            // client is still null if the failure came before it was created.
            InvocationCloser.close(client);
            throw e;
        } catch (RuntimeException e) {
            InvocationCloser.close(client);
            throw e;
        } catch (Error e) {
            InvocationCloser.close(client);
            throw e;
        }
    }
}
