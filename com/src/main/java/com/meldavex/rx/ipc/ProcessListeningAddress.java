/*
 * Describes where a peer-facing process listens: tcp on localhost, with no path, service id 1 and
 * port 0 by default. The no-argument factory builds that default directly. The string factory
 * fills any omitted parts from the same defaults and wraps MalformedAddressException in
 * RXException. ProcessAddress reuses these constants when it parses and abbreviates connect
 * addresses.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidProcessListeningAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractListeningAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listening address used to build a local-host service that peers connect to and authenticate against with a secret cookie.
 * <p></p>
 * By default it listens over tcp on localhost on any free port.
 *
 * @see ProcessAddress
 */
public class ProcessListeningAddress extends AbstractListeningAddress {
    public static final String DEFAULT_HOST = "localhost";
    public static final String DEFAULT_SCHEME = "tcp";
    /**
     * Port 0 leaves the port choice to bind time, but ProcessAddress rejects port 0, so the real
     * port must be read back from the running server.
     */
    public static final int DEFAULT_PORT = 0;
    @Nullable
    public static final String DEFAULT_PATH = null;
    public static final int DEFAULT_SERVICE_ID = 1;

    public static ProcessListeningAddress getInstance() {
        final NioAddress address = NioAddress.getInstance(DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT, DEFAULT_PATH, null);
        final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SERVICE_ID);
        return new ProcessListeningAddress(serviceAddress);
    }

    public static ProcessListeningAddress getInstance(@NotNull final String address) throws RXException {
        try {
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT,
                    DEFAULT_SERVICE_ID);
            return new ProcessListeningAddress(serviceAddress);
        } catch (final MalformedAddressException ex) {
            throw new RXException(new InvalidProcessListeningAddressError(address), ex);
        }
    }

    public ProcessListeningAddress(final ServiceAddress serviceAddress) {
        super(serviceAddress, DEFAULT_SCHEME, -1, DEFAULT_PATH, DEFAULT_SERVICE_ID);
    }

    @Override
    public ProcessListeningAddress getCanonicalAddress() {
        return (ProcessListeningAddress) super.getCanonicalAddress();
    }

    @Override
    protected ProcessListeningAddress create(final ServiceAddress serviceAddress) {
        return new ProcessListeningAddress(serviceAddress);
    }
}
