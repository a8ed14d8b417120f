/*
 * Runs the primary instance of an application. It listens on a local invocation server and exposes
 * an authenticator through which secondary instances that present the cookie get a peer API and
 * pass their command lines to the handler. start builds a default listening address and a server
 * factory for it, then creates and starts the process. The endpoint manager is registered as a
 * stateful child before the authenticator. getAddress combines the server's bound address, the
 * authenticator's service id and the cookie into the address peers connect with.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.service.state.service.EndPointManager;
import com.meldavex.rx.util.CommandLineHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A primary instance that secondary instances can connect to as peers and hand their command lines to.
 */
public class SingletonProcess extends StatefulObject {
    private static final Logger logger = LogManager.getLogger();

    public static @NotNull SingletonProcess start(final byte[] cookie, final CommandLineHandler handler) throws RXException {
        final ProcessListeningAddress listeningAddress = ProcessListeningAddress.getInstance();
        final SingletonProcessInvocationServerFactory factory = SingletonProcessInvocationServerFactory.getInstance(listeningAddress);
        final SingletonProcess server = new SingletonProcess(factory, listeningAddress.getServiceId(), cookie, handler);

        server.start();
        return server;
    }

    private final CommandLineHandler handler;
    private final byte[] cookie;
    private final EndPointManager<InvocationServer> endPointManager;
    private final SingletonProcessAuthenticatorService serviceAuthenticator;

    public SingletonProcess(final EndPointFactory<InvocationServer> endPointFactory, final int serviceId, final byte[] cookie,
                            final CommandLineHandler handler) {
        super(logger);
        this.handler = handler;
        // The array is stored without copying; getCookie hands out copies, and the authenticator
        // built below takes its copy that way.
        this.cookie = cookie;

        endPointManager = EndPointManager.<InvocationServer>create(endPointFactory);
        // Must follow the field assignments above, because creating the authenticator calls
        // getCookie on this partly built object.
        serviceAuthenticator = SingletonProcessAuthenticatorService.create(endPointManager, serviceId, this);

        addStateful(endPointManager);
        addStateful(serviceAuthenticator);
    }

    public CommandLineHandler getHandler() {
        return handler;
    }

    public byte[] getCookie() {
        return cookie.clone();
    }

    /**
     * Retrieves the actual address of this process, including its cookie.
     *
     * @return an address that peers can use to connect to this process, or null if it has no local address
     */
    @Nullable
    public ProcessAddress getAddress() throws NotRunningException {
        final InvocationServer server = endPointManager.get();
        final NioChannelAddress listeningAddress = server.getLocalAddress();
        if (listeningAddress != null) {
            NioAddress nioAddress = listeningAddress;
            if (listeningAddress.isAnyLocalAddress()) {
                // a wildcard listening address is not connectable, so point peers at localhost
                nioAddress = NioAddress.getInstance(listeningAddress.getScheme(), ProcessListeningAddress.DEFAULT_HOST,
                        listeningAddress.getPort(), listeningAddress.getPath(), listeningAddress.getParameters());
            }
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(nioAddress, serviceAuthenticator.getServiceId());
            // The parameters of the bound address pass through unchanged, so a cookie parameter
            // among them would make this factory throw IllegalArgumentException; the cookie itself
            // is copied.
            return ProcessAddress.getInstance(serviceAddress, cookie);
        }

        return null;
    }
}
