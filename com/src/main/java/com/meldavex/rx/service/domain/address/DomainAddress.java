/*
 * Parses and wraps the remote RX service address of a domain, taking unstated parts from the
 * DomainListeningAddress defaults so that a client address and the listener agree on scheme, port
 * and service id. The private constructor hands those same defaults to AbstractAddress. The create
 * override lets the base class build further instances of this same type from a ServiceAddress.
 */
package com.meldavex.rx.service.domain.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidDomainAddressError;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractAddress;

import org.jetbrains.annotations.NotNull;

/**
 * The RX service address of a domain.
 */
public class DomainAddress extends AbstractAddress {

    public static @NotNull DomainAddress getInstance(@NotNull String address) throws RXException {
        try {
            // Parsing is handed to ServiceAddress with tcps, a null host, port 22000 and service
            // id 1 as the default arguments. A malformed string comes back as an RXException that
            // names the input.
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DomainListeningAddress.DEFAULT_SCHEME,
                                                                             null, DomainListeningAddress.DEFAULT_PORT,
                                                                             DomainListeningAddress.DEFAULT_SERVICE_ID);
            return new DomainAddress(serviceAddress);
        } catch (MalformedAddressException e) {
            throw new RXException(new InvalidDomainAddressError(address), e);
        }
    }

    public static DomainAddress getInstance(final ServiceAddress address) {
        return new DomainAddress(address);
    }

    private DomainAddress(ServiceAddress serviceAddress) {
        super(serviceAddress, DomainListeningAddress.DEFAULT_SCHEME, DomainListeningAddress.DEFAULT_PORT,
              DomainListeningAddress.DEFAULT_PATH, DomainListeningAddress.DEFAULT_SERVICE_ID);
    }

    @Override
    public DomainAddress getCanonicalAddress() {
        return (DomainAddress) super.getCanonicalAddress();
    }

    @Override
    protected DomainAddress create(ServiceAddress serviceAddress) {
        return new DomainAddress(serviceAddress);
    }
}
