package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxPrincipal;

import java.io.Serializable;
import java.util.UUID;

/**
 * The location of a node: its host, node name, location identifier and principal.
 * @see NodeLocationFactory
 */
public interface NodeLocation extends Serializable {
  String getHost();
  /**
   * The node name need not equal the host; it may add a port or name an alternate.
   */
  String getNodeName();
  UUID getLocationId();
  RxPrincipal getPrincipal();
}
