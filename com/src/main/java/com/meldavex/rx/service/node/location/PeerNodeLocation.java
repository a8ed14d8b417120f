/*
 * An immutable NodeLocation whose node name is just its host. The location id, the domain
 * principal and the host are set once in the constructor and returned exactly as given.
 */
package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A location of a peer-to-peer domain's node, which is the local host of the domain's own process.
 */
public class PeerNodeLocation implements NodeLocation {
  private static final long serialVersionUID = 1L;

  private final UUID locationId;
  private final RxDomainPrincipal principal;
  private final String host;

  public PeerNodeLocation(UUID locationId, RxDomainPrincipal principal, String host) {
    this.locationId = locationId;
    this.principal = principal;
    this.host = host;
  }

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public String getNodeName() {
    // The node name and the host are the same string, so both getters always agree.
    return host;
  }

  @Override
  public UUID getLocationId() {
    return locationId;
  }

  @Override
  public RxDomainPrincipal getPrincipal() {
    return principal;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PeerNodeLocation that = (PeerNodeLocation)o;
    // Equal only when the class, location id, principal and host all match, which keeps equals
    // consistent with hashCode. Comparing getClass means a subclass instance never equals an
    // instance of this class.
    return locationId.equals(that.locationId) && principal.equals(that.principal) && host.equals(that.host);
  }

  @Override
  public int hashCode() {
    return Objects.hash(locationId, principal, host);
  }

  @Override
  public String toString() {
    return "PeerNodeLocation[host=" + host + "; locationId=" + locationId + "; principal=" + principal + ']';
  }
}
