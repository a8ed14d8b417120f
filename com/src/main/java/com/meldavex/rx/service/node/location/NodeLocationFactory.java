package com.meldavex.rx.service.node.location;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;

/**
 * Factory for the location of the current node.
 */
public interface NodeLocationFactory {
  /**
   * Returns a {@link NodeLocation} object representing the current node, ignoring the
   * local address range of the client.
   * @return  The {@link NodeLocation} for the current node.
   * @throws RXException if the location cannot be determined
   */
  NodeLocation getLocation() throws RXException;

  /**
   * Like getLocation, but picks the node address best suited to the interface the client connected
   * through. The base implementation treats null as the primary address.
   */
  NodeLocation getLocationForClient(NioChannelAddress localClientAddress) throws RXException;
}
