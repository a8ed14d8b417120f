/*
 * Builds the address the local service listens on for peer domain traffic, either from fixed
 * defaults, from an address string parsed with those defaults, or from a ready ServiceAddress.
 * Every route goes through the private constructor, which hands the scheme, path and service id
 * defaults to AbstractListeningAddress with -1 in the port slot. The create override lets the base
 * class make further instances of this type.
 */
package com.meldavex.rx.service.domain.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidPeerDomainListeningAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractListeningAddress;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the default service address to listen on for peer domain communication.  By default,
 * this listens on the service identifier 1, on all network interfaces on port 0
 * (port 0 signifies "use a random port").
 */
public class PeerDomainListeningAddress extends AbstractListeningAddress {

    public static final @NotNull String DEFAULT_HOST = "0.0.0.0";

    public static final String DEFAULT_SCHEME = "rxps";

    /**
     * Zero is a default for listening only; PeerDomainAddress rejects port 0 in any address it
     * parses.
     */
    public static final int DEFAULT_PORT = 0;

    public static final String DEFAULT_PATH = "/1";

    public static final int DEFAULT_SERVICE_ID = 1;

    public static PeerDomainListeningAddress getInstance() {
        final NioAddress address = NioAddress.getInstance(DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT, DEFAULT_PATH, null);

        final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SERVICE_ID);

        return new PeerDomainListeningAddress(serviceAddress);
    }

    public static PeerDomainListeningAddress getInstance(@NotNull String address) throws RXException {
        try {
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SCHEME,
                                                                             DEFAULT_HOST, DEFAULT_PORT,
                                                                             DEFAULT_SERVICE_ID);
            return new PeerDomainListeningAddress(serviceAddress);
        } catch (MalformedAddressException e) {
            throw new RXException(new InvalidPeerDomainListeningAddressError(address), e);
        }
    }

    public static PeerDomainListeningAddress getInstance(final ServiceAddress address) {
        return new PeerDomainListeningAddress(address);
    }

    private PeerDomainListeningAddress(ServiceAddress serviceAddress) {
        super(serviceAddress, DEFAULT_SCHEME, -1, DEFAULT_PATH, DEFAULT_SERVICE_ID);
    }

    @Override
    public PeerDomainListeningAddress getCanonicalAddress() {
        return (PeerDomainListeningAddress) super.getCanonicalAddress();
    }

    @Override
    protected PeerDomainListeningAddress create(ServiceAddress serviceAddress) {
        return new PeerDomainListeningAddress(serviceAddress);
    }

}
