/*
 * An immutable NodeLocation for a user principal whose node name is just its host. The location
 * id, the principal and the host are set once in the constructor and returned exactly as given.
 */
package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A location of a standalone node, which runs in the user's own process on the local host.
 */
public class StandaloneNodeLocation implements NodeLocation {
  private static final long serialVersionUID = 1L;

  private final UUID locationId;
  private final RxUserPrincipal principal;
  private final String host;

  public StandaloneNodeLocation(UUID locationId, RxUserPrincipal principal, String host) {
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
  public RxUserPrincipal getPrincipal() {
    return principal;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    StandaloneNodeLocation that = (StandaloneNodeLocation)o;
    // Equal only when the class, location id, principal and host all match, which keeps equals
    // consistent with hashCode. Comparing getClass means this never equals a PeerNodeLocation with
    // the same values.
    return locationId.equals(that.locationId) && principal.equals(that.principal) && host.equals(that.host);
  }

  @Override
  public int hashCode() {
    return Objects.hash(locationId, principal, host);
  }

  @Override
  public String toString() {
    return "StandaloneNodeLocation[host=" + host + "; locationId=" + locationId + "; principal=" + principal + ']';
  }
}
