/*
 * Builds the address of a virtual channel that shares one real socket. The URI takes its scheme
 * from RxpScheme, its host and port from the real socket, and its path from the virtual port, and
 * the virtual port is also kept as an int. Equality and hashing combine the base address with the
 * virtual port. getVirtualInterfaceAddress maps the address back to a tcp or tcps address on the
 * underlying interface.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class VirtualChannelAddress extends NioChannelAddress
{
    @NotNull
    public static VirtualChannelAddress getInstance(boolean secure, InetSocketAddress address, int virtualPort, @Nullable Map<String,String> parameters)
    {
        try {
            String scheme = RxpScheme.getSchemeName(secure);
            URI uri = new URI(scheme, null, address.getAddress().getHostAddress(), address.getPort(), "/" + Integer.toString(virtualPort), getQuery(parameters), null);
            return new VirtualChannelAddress(uri, address, virtualPort);
        } catch (URISyntaxException e) {
            // The checked URISyntaxException is rethrown as MalformedAddressException, so callers
            // of this factory handle no checked exception.
            throw new MalformedAddressException(e);
        }
    }

    private final int virtualPort;
    
    private VirtualChannelAddress(URI uri, InetSocketAddress address, int virtualPort)
    {
        super(uri, address);
        this.virtualPort = virtualPort;
    }

    public int getVirtualPort()
    {
        return virtualPort;
    }

    public NioChannelAddress getVirtualInterfaceAddress()
    {
        return getVirtualInterfaceAddress(getPort());
    }

    public NioChannelAddress getVirtualInterfaceAddress(int port)
    {
        // Only a scheme equal to "rxp" maps to "tcp", and every other scheme maps to "tcps". The
        // virtual port is dropped, and the parameters are carried over.
        String scheme = getScheme().equals("rxp") ? "tcp" : "tcps";
        return NioChannelAddress.getInstance(scheme, new InetSocketAddress(getInetSocketAddress().getAddress(), port), null, getParameters());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        VirtualChannelAddress that = (VirtualChannelAddress) o;

        return virtualPort == that.virtualPort;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + virtualPort;
        return result;
    }
}
