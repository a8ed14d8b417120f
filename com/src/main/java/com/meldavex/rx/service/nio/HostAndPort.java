/*
 * Parses and prints host and port pairs, handling IPv6 literals with or without brackets.
 * parseList and the static toString read and write the same comma-separated form. Instances are
 * immutable values compared by host and port.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.nio.MalformedAddressError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A host name or address with a port, written "host:port" ("[v6address]:port" for an IPv6 literal).
 */
public final class HostAndPort implements Serializable {
    private static final long serialVersionUID = 1L;

    @NotNull
    private final String host;
    private final int port;

    public HostAndPort(@NotNull String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Reads "host" or "host:port"; without a port the default is used.
     *
     * @throws RXException if the text has no host or an invalid port
     */
    public static HostAndPort parse(String text, int defaultPort) throws RXException {
        String value = text.trim();
        String host = value;
        int port = defaultPort;
        int colon = value.lastIndexOf(':');
        // A colon inside an unbracketed IPv6 literal is not a port separator.
        if (colon >= 0 && (value.startsWith("[") ? value.lastIndexOf(']') < colon : value.indexOf(':') == colon)) {
            host = value.substring(0, colon);
            try {
                // A trailing colon leaves an empty port text, which parseInt rejects, so "host:"
                // throws.
                port = Integer.parseInt(value.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new RXException(new MalformedAddressError(text), e);
            }
        }
        // Brackets are removed only after splitting, so a stored host never carries them; toString
        // adds them back.
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        // The default port is checked too, so a negative defaultPort makes any text without a port
        // fail; port 0 is accepted.
        if (host.isEmpty() || port < 0 || port > 0xffff) {
            throw new RXException(new MalformedAddressError(text));
        }
        return new HostAndPort(host, port);
    }

    /**
     * Reads a comma-separated list; blank entries are skipped.
     */
    public static HostAndPort[] parseList(String text, int defaultPort) throws RXException {
        List<HostAndPort> result = new ArrayList<>();
        for (String value : text.split(",")) {
            // For example, "a:1, ,b" gives two addresses, with b on the default port; parse trims
            // each entry itself.
            if (!value.trim().isEmpty()) {
                result.add(parse(value, defaultPort));
            }
        }
        return result.toArray(new HostAndPort[result.size()]);
    }

    /**
     * Writes the list in the form {@link #parseList(String, int)} reads.
     */
    public static String toString(HostAndPort... addresses) {
        StringBuilder builder = new StringBuilder();
        for (HostAndPort address : addresses) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            // Each entry is written through toString, which brackets IPv6 hosts so that parse can
            // read them back.
            builder.append(address);
        }
        return builder.toString();
    }

    @NotNull
    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HostAndPort that = (HostAndPort) o;
        return port == that.port && host.equals(that.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        // Any colon in the host marks an IPv6 literal and gets brackets; host ::1 with port 80
        // prints "[::1]:80".
        return (host.indexOf(':') >= 0 ? '[' + host + ']' : host) + ':' + port;
    }
}
