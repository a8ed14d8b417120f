/*
 * Parses and holds the address of a peer domain together with a guest UUID, which travels in the
 * address as the guestId parameter. Parsing moves that parameter out of the transport parameters
 * into the guestId field, so the stored ServiceAddress does not hold it. getFullParameters
 * supplies it back to the base class, and create, equals and hashCode carry or compare it
 * alongside the base address. Defaults come from PeerDomainListeningAddress.
 */
package com.meldavex.rx.service.domain.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidPeerDomainAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractAddress;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An RX service address of a peer domain, carrying a guest identifier as an address parameter.
 */
public class PeerDomainAddress extends AbstractAddress {

    /**
     * Read from a resource bundle during class initialization, so a missing bundle or key makes
     * initialization of this class fail.
     */
    public static final String GUEST_USER_NAME = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("LABEL_GUEST_USER");

    public static final String GUEST_ID = "guestId";

    private final UUID guestId;

    public static PeerDomainAddress getInstance(@NotNull String address) throws RXException {
        ServiceAddress serviceAddress;

        try {
            serviceAddress = ServiceAddress.getInstance(address, PeerDomainListeningAddress.DEFAULT_SCHEME,
                                                        null, PeerDomainListeningAddress.DEFAULT_PORT,
                                                        PeerDomainListeningAddress.DEFAULT_SERVICE_ID);

            // This check sits inside the try, but its RXException is not a
            // MalformedAddressException, so the catch below does not wrap it.
            if (serviceAddress.getTransportAddress().getPort() == 0) {
                // A peer domain address must name an explicit port.
                throw new RXException(new InvalidPeerDomainAddressError(address));
            }
        } catch (MalformedAddressException e) {
            throw new RXException(new InvalidPeerDomainAddressError(address), e);
        }

        final Map<String, String> parameters = serviceAddress.getTransportAddress().getParameters();

        // Copied so that removing the guest id leaves the parsed address's own parameter map
        // untouched. For parameters {guestId=..., a=b} the copy ends as {a=b}.
        final Map<String, String> map = new HashMap<>(parameters);

        final String guestIdString = map.remove(GUEST_ID);

        // A peer address without a guest id is rejected outright; no default id is substituted.
        if (guestIdString == null) {
            throw new RXException(new InvalidPeerDomainAddressError(address));
        }

        UUID guestId = getGuestId(address, guestIdString);

        // Rebuilds the address with the same scheme, host, port, path and service id but only the
        // remaining parameters, which keeps guestId out of the stored address.
        serviceAddress = ServiceAddress.getInstance(NioAddress.getInstance(serviceAddress.getTransportAddress().getScheme(),
                                                                           serviceAddress.getTransportAddress().getHost(),
                                                                           serviceAddress.getTransportAddress().getPort(),
                                                                           serviceAddress.getTransportAddress().getPath(),
                                                                           map),
                                                    serviceAddress.getServiceId());

        return new PeerDomainAddress(serviceAddress, guestId);
    }

    public static PeerDomainAddress getInstance(ServiceAddress address, UUID guestId) {
        // Enforces the same rule as string parsing: the guest id lives only in the field and never
        // as a transport parameter.
        if (address.getTransportAddress().getParameters().containsKey(GUEST_ID)) {
            throw new IllegalArgumentException("The service address should not contain a " + GUEST_ID + " parameter");
        }

        return new PeerDomainAddress(address, guestId);
    }

    private static UUID getGuestId(String address, String idString) throws RXException {
        try {
            return UUID.fromString(idString);
        } catch (IllegalArgumentException e) {
            throw new RXException(new InvalidPeerDomainAddressError(address), e);
        }
    }

    private PeerDomainAddress(ServiceAddress serviceAddress, UUID guestId) {
        super(serviceAddress, PeerDomainListeningAddress.DEFAULT_SCHEME, PeerDomainListeningAddress.DEFAULT_PORT,
              PeerDomainListeningAddress.DEFAULT_PATH, PeerDomainListeningAddress.DEFAULT_SERVICE_ID);
        this.guestId = guestId;
    }

    public UUID getGuestId() {
        return guestId;
    }

    @Override
    public PeerDomainAddress getCanonicalAddress() {
        return (PeerDomainAddress) super.getCanonicalAddress();
    }

    @Override
    protected Map<String, String> getFullParameters() {
        // Returns a fresh map holding just the guest id in string form, the one parameter this
        // class keeps outside its ServiceAddress.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(GUEST_ID, guestId.toString());
        return parameters;
    }

    @Override
    protected PeerDomainAddress create(ServiceAddress serviceAddress) {
        // The new instance keeps this instance's guest id, whatever address it is given.
        return new PeerDomainAddress(serviceAddress, guestId);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;

        // Compares the exact class, so a subclass instance never equals a plain PeerDomainAddress.
        // Base-class state is checked before the guest id.
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        PeerDomainAddress that = (PeerDomainAddress) o;

        return guestId != null ? guestId.equals(that.guestId) : that.guestId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (guestId != null ? guestId.hashCode() : 0);
        return result;
    }
}
