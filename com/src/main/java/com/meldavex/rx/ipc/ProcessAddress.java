package com.meldavex.rx.ipc;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidProcessAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractAddress;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.Hex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Process address, which refers to an endpoint that supports authenticating as a peer.
 * <p></p>
 * It is built like the address outlined in {@link ProcessListeningAddress}, but it also carries a security cookie as a
 * hex-encoded {@value #COOKIE} parameter. The cookie is the means by which a process authenticates a peer.
 *
 * @see ProcessListeningAddress
 */
public class ProcessAddress extends AbstractAddress {
    /**
     * Parameter name under which the hex-encoded cookie travels in the address string;
     * getFullParameters writes it back on output.
     */
    public static final String COOKIE = "cookie";

    /**
     * Parses a process address that includes a cookie.
     *
     * @param address a pre-generated address of the server we will be connecting to
     * @return a process address that points to the server and holds its cookie
     * @throws RXException if the address is not a valid process address
     */
    public static ProcessAddress getInstance(@NotNull final String address) throws RXException {
        ServiceAddress serviceAddress;
        try {
            // Parts the string leaves out fall back to the listening defaults; DEFAULT_PORT is 0,
            // so an address relying on it is rejected by the check below.
            serviceAddress = ServiceAddress.getInstance(address, ProcessListeningAddress.DEFAULT_SCHEME, ProcessListeningAddress.DEFAULT_HOST,
                                                        ProcessListeningAddress.DEFAULT_PORT, ProcessListeningAddress.DEFAULT_SERVICE_ID);
            // a process address must name a concrete port
            if (serviceAddress.getTransportAddress().getPort() == 0) {
                throw new RXException(new InvalidProcessAddressError(address));
            }
        } catch (final MalformedAddressException ex) {
            throw new RXException(new InvalidProcessAddressError(address), ex);
        }

        // Work on a copy, so removing the cookie never writes into the map held by the parsed
        // address.
        Map<String, String> parameters = serviceAddress.getTransportAddress().getParameters();
        parameters = new HashMap<>(parameters);
        // The cookie is taken out so that the rebuilt service address carries no cookie parameter;
        // getFullParameters adds it back from the decoded bytes.
        final String cookieString = parameters.remove(COOKIE);
        if (cookieString == null) {
            throw new RXException(new InvalidProcessAddressError(address));
        }

        // A cookie that is not valid hex is reported as an invalid process address, not as an
        // IllegalArgumentException.
        final byte[] cookie = getCookie(address, cookieString);
        // Rebuilds the address from the same scheme, host, port, path and service id, with only
        // the cookie parameter dropped.
        serviceAddress = ServiceAddress.getInstance(NioAddress.getInstance(serviceAddress.getTransportAddress().getScheme(), serviceAddress.getTransportAddress().getHost(),
                serviceAddress.getTransportAddress().getPort(), serviceAddress.getTransportAddress().getPath(), parameters), serviceAddress.getServiceId());
        return new ProcessAddress(serviceAddress, cookie);
    }

    /**
     * Builds a process address from a service address and a cookie.
     *
     * @param address the service address, which must not contain a cookie parameter
     * @param cookie a pre-generated security cookie to build into the address
     * @return a process address that points to the server and holds the cookie
     */
    public static ProcessAddress getInstance(final ServiceAddress address, final byte[] cookie) {
        // Only one cookie may exist, the byte array passed in; a second copy in the parameters
        // could disagree with it.
        if (address.getTransportAddress().getParameters().containsKey(COOKIE)) {
            throw new IllegalArgumentException("The service address should not contain a cookie parameter");
        }

        // Cloned so that later changes to the caller's array do not alter this address.
        return new ProcessAddress(address, cookie.clone());
    }

    /**
     * 16 bytes from the secure random source, which is 32 characters once hex-encoded in the
     * address.
     */
    public static byte[] generateCookie() {
        final byte[] cookie = new byte[16];
        SecurityFactory.getInstance().getSecureRandom().nextBytes(cookie);
        return cookie;
    }

    private static byte[] getCookie(final String address, final String cookieString) throws RXException {
        try {
            return Hex.fromHex(cookieString);
        } catch (final IllegalArgumentException ex) {
            throw new RXException(new InvalidProcessAddressError(address), ex);
        }
    }

    private final byte[] cookie;

    /**
     * Stores the array as given; getInstance(ServiceAddress, byte[]) clones before calling this.
     */
    public ProcessAddress(final ServiceAddress serviceAddress, final byte[] cookie) {
        super(serviceAddress, ProcessListeningAddress.DEFAULT_SCHEME, ProcessListeningAddress.DEFAULT_PORT, ProcessListeningAddress.DEFAULT_PATH, ProcessListeningAddress.DEFAULT_SERVICE_ID);
        this.cookie = cookie;
    }

    /**
     * Returns a copy so callers cannot alter the stored cookie.
     */
    public byte[] getCookie() {
        return cookie.clone();
    }

    @Override
    public ProcessAddress getCanonicalAddress() {
        return (ProcessAddress) super.getCanonicalAddress();
    }

    /**
     * The service address never holds the cookie, so this string is fit for messages such as
     * NotAnApplicationError.
     */
    public String getFullAddressWithoutCookie() {
        return getServiceAddress().toString();
    }

    public String getAbbreviatedAddressWithoutCookie() {
        return getServiceAddress().toString(ProcessListeningAddress.DEFAULT_SCHEME, ProcessListeningAddress.DEFAULT_PORT, ProcessListeningAddress.DEFAULT_PATH, ProcessListeningAddress.DEFAULT_SERVICE_ID);
    }

    @Override
    protected Map<String, String> getFullParameters() {
        // Puts the cookie back as a hex parameter, so getFullAddress parses again through
        // getInstance(String) to an equal address.
        return Collections.singletonMap(COOKIE, Hex.toHex(cookie));
    }

    @Override
    protected ProcessAddress create(final ServiceAddress serviceAddress) {
        // The derived address keeps this cookie; only the service address changes.
        return new ProcessAddress(serviceAddress, cookie);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ProcessAddress that = (ProcessAddress) o;

        // Compares cookie contents, not array identity, so a reparsed address equals the original.
        return Arrays.equals(cookie, that.cookie);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Content-based like equals, so equal addresses hash alike.
        result = 31 * result + (cookie != null ? Arrays.hashCode(cookie) : 0);
        return result;
    }
}
