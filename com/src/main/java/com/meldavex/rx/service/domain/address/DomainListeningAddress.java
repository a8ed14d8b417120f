/*
 * Builds the address the local domain service listens on, either from fixed defaults, from a bare
 * port number or from a full address string. Each route ends in the private constructor, which
 * passes the scheme, path and service id defaults to AbstractListeningAddress with -1 in the port
 * slot. The create override lets the base class make new instances of the same type.
 */
package com.meldavex.rx.service.domain.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidDomainListeningAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractListeningAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The local RX service listening addresses.  By default, this is the service identifier
 * 1, listening on all interfaces for TLS connections on port 22000.
 */
public class DomainListeningAddress extends AbstractListeningAddress {

    /**
     * Wildcard for all interfaces. It serves as the listening host, and it also replaces the
     * address string when only a port is given.
     */
    public static final String DEFAULT_HOST = "0.0.0.0";

    public static final String DEFAULT_SCHEME = "tcps";

    public static final int DEFAULT_PORT = 22000;

    public static final @Nullable String DEFAULT_PATH = null;

    public static final int DEFAULT_SERVICE_ID = 1;

    public static DomainListeningAddress getInstance() {
        final NioAddress address = NioAddress.getInstance(DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT, DEFAULT_PATH, null);

        final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SERVICE_ID);

        return new DomainListeningAddress(serviceAddress);
    }

    public static DomainListeningAddress getInstance(@NotNull String address) throws RXException {
        try {
            try {
                final int port = Integer.parseInt(address);

                final ServiceAddress serviceAddress = ServiceAddress.getInstance(DEFAULT_HOST, DEFAULT_SCHEME,
                                                                                 DEFAULT_HOST, port,
                                                                                 DEFAULT_SERVICE_ID);
                return new DomainListeningAddress(serviceAddress);
            } catch (NumberFormatException e) {
                final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SCHEME,
                                                                                 DEFAULT_HOST, DEFAULT_PORT,
                                                                                 DEFAULT_SERVICE_ID);
                return new DomainListeningAddress(serviceAddress);
            }
        } catch (MalformedAddressException e) {
            throw new RXException(new InvalidDomainListeningAddressError(address), e);
        }
    }

    public static DomainListeningAddress getInstance(final ServiceAddress address) {
        return new DomainListeningAddress(address);
    }

    private DomainListeningAddress(ServiceAddress serviceAddress) {
        super(serviceAddress, DEFAULT_SCHEME, -1, DEFAULT_PATH, DEFAULT_SERVICE_ID);
    }

    @Override
    public DomainListeningAddress getCanonicalAddress() {
        return (DomainListeningAddress) super.getCanonicalAddress();
    }

    @Override
    protected DomainListeningAddress create(ServiceAddress serviceAddress) {
        return new DomainListeningAddress(serviceAddress);
    }

}
