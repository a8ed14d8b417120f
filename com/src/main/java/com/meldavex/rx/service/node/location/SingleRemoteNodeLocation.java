/*
 * Holds a node address together with a location identifier and a principal. Every address query is
 * answered from the node address. The static factories are the only way in from outside, and they
 * restrict which kinds of address and principal may be paired. Alternate locations keep the same
 * identity and principal.
 */
package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.service.node.address.DomainNodeAddress;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.node.address.NodeAddress;
import com.meldavex.rx.service.node.address.UserNodeAddress;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class SingleRemoteNodeLocation implements RemoteNodeLocation {

  private final NodeAddress address;
  private final UUID locationId;
  private final RxPrincipal principal;

  /**
   * A domain or host node address is always paired with a node principal, while a user node
   * address takes a user principal. The private constructor keeps outside callers from mixing
   * these pairs.
   */
  public static SingleRemoteNodeLocation getInstance(DomainNodeAddress address, UUID locationId, RxNodePrincipal principal) {
    return new SingleRemoteNodeLocation(address, locationId, principal);
  }

  public static SingleRemoteNodeLocation getInstance(UserNodeAddress address, UUID locationId, RxUserPrincipal principal) {
    return new SingleRemoteNodeLocation(address, locationId, principal);
  }

  public static SingleRemoteNodeLocation getInstance(HostNodeAddress address, UUID locationId, RxNodePrincipal principal) {
    return new SingleRemoteNodeLocation(address, locationId, principal);
  }

  private SingleRemoteNodeLocation(NodeAddress address, UUID locationId, RxPrincipal principal) {
    this.address = address;
    this.locationId = locationId;
    this.principal = principal;
  }

  @Override
  public UUID getLocationId()
  {
    return locationId;
  }

  @Override
  public String getHost() {
    // This reads the host from the transport address, which can differ from the canonical host
    // used by getNodeName.
    return address.getTransportAddress().getHost();
  }

  @Override
  public String getNodeName() {
    // Joins the canonical host and the address port, so canonical host "h" with port 4000 gives
    // "h:4000".
    return address.getCanonicalAddress().getHost()+":"+address.getPort();
  }

  @Override
  public RxPrincipal getPrincipal() {
    return principal;
  }

  @Override
  public NodeAddress getAddress() {
    return address;
  }

  @Override
  public String getFullAddress() {
    return address.getFullAddress();
  }

  @Override
  public String getAbbreviatedAddress() {
    return address.getAbbreviatedAddress();
  }

  @Override
  public RemoteNodeLocation getAlternateLocation(String host, int port) {
    // Only the address is replaced, from the node address's own alternate for the given host and
    // port. The location identifier and principal are reused.
    return new SingleRemoteNodeLocation(address.getAlternateAddress(host, port), locationId, principal);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    SingleRemoteNodeLocation that = (SingleRemoteNodeLocation)o;

    // All three fields must match, and each is compared null-safely, so null equals only null.
    return !(address != null ? !address.equals(that.address) : that.address != null) && !(locationId != null ? !locationId.equals(that.locationId) : that.locationId != null) && !(principal != null ? !principal.equals(that.principal) : that.principal != null);

  }

  @Override
  public int hashCode() {
    // Combines the three field hashes with multiplier 31, in the same order equals checks them,
    // and treats a null field as 0.
    int result = address != null ? address.hashCode() : 0;
    result = 31 * result + (locationId != null ? locationId.hashCode() : 0);
    result = 31 * result + (principal != null ? principal.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The address is shown by its full address string rather than its toString.
    return "SingleRemoteNodeLocation[address=" + address.getFullAddress() + "; locationId=" + locationId + "; principal=" + principal + ']';
  }
}
