/*
 * Node location that also exposes its network address in several forms and can derive alternate
 * host locations.
 */
package com.meldavex.rx.service.node.location;

import com.meldavex.rx.service.node.address.NodeAddress;

public interface RemoteNodeLocation extends NodeLocation
{
  NodeAddress getAddress();
  String getFullAddress();
  String getAbbreviatedAddress();
  RemoteNodeLocation getAlternateLocation(String host, int port);
}
