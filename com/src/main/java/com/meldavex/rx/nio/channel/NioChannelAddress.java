/*
 * Builds a channel address from a socket address. The URI is made of the scheme, the numeric host
 * address, the port, an optional path and a query built from the parameters. A URISyntaxException
 * is rethrown as the unchecked MalformedAddressException. The socket address is stored as given,
 * and both getters return it or its InetAddress.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.channel.exception.MalformedAddressException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The address of a channel end: an {@link NioAddress} whose host is already resolved, so the socket
 * address is at hand without a lookup.
 */
public class NioChannelAddress extends NioAddress {
  @NotNull
  private final InetSocketAddress address;

  @NotNull
  public static NioChannelAddress getInstance(String scheme, InetSocketAddress address) {
    // The same as the full factory with no path and no query.
    return getInstance(scheme, address, null, null);
  }

  @NotNull
  public static NioChannelAddress getInstance(String scheme, InetSocketAddress address, @Nullable String path,
                                              @Nullable Map<String, String> parameters) {
    try {
      // The host is taken from the resolved InetAddress as a literal IP, so the socket address
      // must already be resolved. User info and fragment are always null.
      URI uri = new URI(scheme, null, address.getAddress().getHostAddress(), address.getPort(), path,
          getQuery(parameters), null);
      return new NioChannelAddress(uri, address);
    }
    catch (URISyntaxException e) {
      throw new MalformedAddressException(e);
    }
  }

  protected NioChannelAddress(URI uri, @NotNull InetSocketAddress address) {
    super(uri);
    this.address = address;
  }

  @Override
  public InetSocketAddress getInetSocketAddress() {
    // Returns the stored address as given to the constructor.
    return address;
  }

  @Override
  public InetAddress getInetAddress() {
    return address.getAddress();
  }
}
