package com.meldavex.rx.service.node.location;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.state.StatefulReference;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Base factory that builds the location of the current node from the local
 * address of its invocation server.
 */
public abstract class AbstractNodeLocationFactory implements NodeLocationFactory {
  private final StatefulReference<InvocationServer> endPointRef;

  /**
   * Read and written only through the synchronized accessors. Null until set, in which case no
   * client address reaches LocalHost when none is given.
   */
  private NioChannelAddress primaryAddress;

  protected AbstractNodeLocationFactory(StatefulReference<InvocationServer> endPointRef) {
    this.endPointRef = endPointRef;
  }

  public synchronized NioChannelAddress getPrimaryAddress() {
    return primaryAddress;
  }

  public synchronized void setPrimaryAddress(NioChannelAddress primaryAddress) {
    this.primaryAddress = primaryAddress;
  }

  /**
   * Returns a {@link RemoteNodeLocation} object representing the current node, ignoring the
   * local address range of the client.
   * @return  The {@link RemoteNodeLocation} for the current node.
   * @throws RXException if there is a problem retrieving a value from the {@link StatefulReference}
   * this object is based upon
   * @see InvocationServer#getLocalAddress()
   */
  @Override
  public RemoteNodeLocation getLocation() throws RXException {
    // Passes the primary address explicitly. getLocationForClient would also fall back to it on
    // null, so both paths pick the same host.
    return getLocationForClient(getPrimaryAddress());
  }

  /**
   * Returns a {@link RemoteNodeLocation} object representing the current node
   * @param localClientAddress the incoming connection address from the client
   *                           to determine the local address of the current
   *                           node that is best suited for the client to use;
   *                           the primary address is used when null
   * @return the {@link RemoteNodeLocation} reflecting the current node address for the specified
   *         client.
   * @throws com.meldavex.rx.messages.RXException
   *          if there is a problem retrieving a value from the {@link StatefulReference}
   *          this object is based upon
   * @see InvocationServer#getLocalAddress()
   * @see LocalHost#getAddress(InetAddress, InetAddress)
   */
  @Override
  public RemoteNodeLocation getLocationForClient(@Nullable NioChannelAddress localClientAddress) throws RXException {
    // Read on every call, so the current server's address is always used. Retrieving it may throw
    // RXException.
    InvocationServer server = endPointRef.get();
    NioChannelAddress serverAddress = server.getLocalAddress();

    if (localClientAddress == null)
      localClientAddress = getPrimaryAddress();

    // Only the host is chosen here, based on the server's bound address and the client-facing
    // address. The client address may be null when no primary address is set.
    InetAddress localAddress = LocalHost.getInstance().getAddress(serverAddress.getInetAddress(), localClientAddress != null? localClientAddress.getInetAddress() : null);
    // Scheme, port, path and parameters are copied from the server's own address. Only the host
    // part is replaced by the address chosen for the client.
    NioChannelAddress address = NioChannelAddress.getInstance(serverAddress.getScheme(), new InetSocketAddress(localAddress, serverAddress.getPort()), serverAddress.getPath(), serverAddress.getParameters());
    return create(address);
  }

  /**
   * Subclasses wrap the address in their own node address type. Called on every lookup; nothing is
   * cached.
   */
  protected abstract SingleRemoteNodeLocation create(NioChannelAddress address);
}
