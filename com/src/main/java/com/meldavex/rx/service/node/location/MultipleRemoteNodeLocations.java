/*
 * Wraps one primary location together with a list of extra host and port pairs. Identity,
 * principal and every address query are passed straight to the primary. Only the node name reads
 * the alternates. Equality and hashing cover both the primary and the alternates.
 */
package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.rx.service.node.address.NodeAddress;

import java.util.Arrays;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class MultipleRemoteNodeLocations implements RemoteNodeLocation
{
  private final RemoteNodeLocation location;
  private final HostAndPort[] alternates;

  public MultipleRemoteNodeLocations(RemoteNodeLocation location, HostAndPort... alternates)
  {
    this.location = location;
    // The array is cloned, so later changes to the caller's array do not alter this location.
    this.alternates = alternates.clone();
  }

  @Override
  public UUID getLocationId()
  {
    return location.getLocationId();
  }

  @Override
  public String getHost()
  {
    return location.getHost();
  }

  @Override
  public String getNodeName()
  {
    // With alternates such as [a:1, b:2], this returns "a:1", the first alternate's toString. With
    // none, it falls back to the primary's host alone, without a port.
    return alternates.length > 0 ? alternates[0].toString() : getHost();
  }

  @Override
  public RxPrincipal getPrincipal()
  {
    return location.getPrincipal();
  }

  @Override
  public NodeAddress getAddress()
  {
    return location.getAddress();
  }

  @Override
  public String getFullAddress()
  {
    return location.getFullAddress();
  }

  @Override
  public String getAbbreviatedAddress()
  {
    return location.getAbbreviatedAddress();
  }

  @Override
  public RemoteNodeLocation getAlternateLocation(String host, int port)
  {
    // The result is built from the primary only, so these alternates are not carried into it.
    return location.getAlternateLocation(host, port);
  }

  public RemoteNodeLocation getPrimaryLocation()
  {
    return location;
  }

  public HostAndPort[] getAlternates()
  {
    return alternates;
  }

  @Override
  public boolean equals(@Nullable Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    MultipleRemoteNodeLocations that = (MultipleRemoteNodeLocations)o;

    // Order matters here: the same alternates in a different order are not equal.
    if (!Arrays.equals(alternates, that.alternates))
      return false;
    // The primary is compared null-safely; two null primaries count as equal.
    return !(location != null ? !location.equals(that.location) : that.location != null);

  }

  @Override
  public int hashCode()
  {
    int result = location != null ? location.hashCode() : 0;
    result = 31 * result + (alternates != null ? Arrays.hashCode(alternates) : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // deepToString gives each alternate's own toString rather than the array's identity.
    return "MultipleRemoteNodeLocations[primary=" + location + "; alternates=" + Arrays.deepToString(alternates) + ']';
  }
}
