/*
 * Splits a service string into a host and an optional port and builds an InetSocketAddress from
 * them, using the given default port when no port is written. A '[' at the very start selects the
 * bracketed IPv6 form, and a '[' anywhere else is rejected. Without brackets, exactly one colon
 * separates host from port, while two or more colons mean a bare IPv6 address with no port. Every
 * format error, including a port that is not a number, surfaces as IllegalArgumentException.
 */
package com.meldavex.pkid.protocol.util;

import java.net.InetSocketAddress;

/**
 * Parses a service specification of the form host, host:port, [IPv6] or [IPv6]:port.
 */
public class ServiceAddress
    {
    public static InetSocketAddress parse(final String serviceSpec, final int defaultPort)
            throws IllegalArgumentException
        {
        final int begin = serviceSpec.indexOf('[');
        final String addr;
        String port = null;
        if (begin == 0)
            {
            final int end = serviceSpec.indexOf(']');


            // indexOf returns -1 when ']' is missing, so "[::1" gives end -1 and is rejected here.
            if (end <= begin)
                {
                throw new IllegalArgumentException( "Bad format for IPv6 address: " + serviceSpec );
                }
            addr = serviceSpec.substring(begin+1, end);

            // Searching from end skips the colons inside the brackets: for "[::1]:80" end is 4 and
            // colon is 5 (end+1), giving port "80", while "[::1]x:80" has its colon at 6 and is
            // rejected.
            final int colon = serviceSpec.indexOf(':', end);
            if (colon > 0)
                {
                if (colon != end+1)
                    {
                    throw new IllegalArgumentException( "Bad format for IPv6 address: " + serviceSpec );
                    }
                port = serviceSpec.substring(colon+1);
                }
            }
        else if (begin > 0)
            {
            throw new IllegalArgumentException( "Bad format for IPv6 address: " + serviceSpec );
            }
        else
            {
            final int firstColon = serviceSpec.indexOf(':');
            // Only a colon after index 0 counts as a separator; a leading colon leaves the whole
            // string as the host.
            if (firstColon > 0)
                {
                final int lastColon = serviceSpec.lastIndexOf(':');
                // "::1" has first colon 0, so it does not reach here, but "fe80::1" has first
                // colon 4 and last colon 6 and is kept whole with the default port.
                if (firstColon != lastColon)
                    {
                     // More than one colon: a bare IPv6 address without a port
                     addr = serviceSpec;
                    }
                else
                   {
                    addr = serviceSpec.substring(0, firstColon);
                    port = serviceSpec.substring(firstColon+1);
                    }
                }
            else
                {
                addr = serviceSpec;
                }
            }

        try
            {
            // An empty port such as the one in "host:" makes parseInt throw, which is rethrown
            // below with the original exception as its cause.
            final int realPort = (port != null ? Integer.parseInt(port) : defaultPort);
            return new InetSocketAddress(addr, realPort);
            }
        catch (final NumberFormatException e)
            {
            final IllegalArgumentException iae = new IllegalArgumentException( "Bad format for port: " + serviceSpec );
            iae.initCause(e);
            throw iae;
            }
        }

    }
