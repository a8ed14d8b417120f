package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.rx.service.state.StatefulReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * An implementation of the {@link NodeLocationFactory} interface that also
 * tracks alternate network addresses for the network node.
 */
public class DomainNodeAlternateLocationFactory extends DomainNodeLocationFactory
{
  private static final Logger logger = LogManager.getLogger();
  /**
   * Starts as an immutable empty list. Always replaced whole under the monitor, never mutated, so
   * a list already read stays unchanged.
   */
  private List<HostAndPort> alternates = Collections.emptyList();

  /**
   * Constructor that initializes the network location factory.
   *
   * @param endPointRef the stateful reference to the network endpoint being wrapped.
   * @param locationId the identifier for this node.
   * @param nodePrincipal the principal identifying the node.
   * @param serviceId the service identifier for the network endpoint.
   */
  public DomainNodeAlternateLocationFactory(StatefulReference<InvocationServer> endPointRef,
                                            UUID locationId, RxNodePrincipal nodePrincipal, int serviceId) {
    super(endPointRef, locationId, nodePrincipal, serviceId);
  }

  /**
   * Returns a {@link RemoteNodeLocation} constructed from the primary address.
   *
   * @return a {@link RemoteNodeLocation} constructed from the primary address.
   * @throws RXException if the primary address cannot be determined.
   */
  @Override
  public RemoteNodeLocation getLocation() throws RXException {
    // The base location may already be wrapped through getLocationForClient; otherwise it is
    // wrapped with the current alternates, if there are any.
    RemoteNodeLocation location = super.getLocation();
    if (location instanceof MultipleRemoteNodeLocations)
      return location;
    return getRemoteNodeLocation(location);
  }

  /**
   * Returns a {@link RemoteNodeLocation} constructed from the primary address, preferably with an address
   * associated with from the incoming interface that the client connected through.
   *
   * @param localClientAddress the incoming interface on which the client connected to this node.
   * @return a {@link RemoteNodeLocation} constructed from the primary address.
   * @throws RXException if the primary address cannot be determined.
   */
  @Override
  public RemoteNodeLocation getLocationForClient(NioChannelAddress localClientAddress) throws RXException {
    // Same wrapping as getLocation, applied to the client-specific location.
    RemoteNodeLocation location = super.getLocationForClient(localClientAddress);
    return getRemoteNodeLocation(location);
  }

  /**
   * Sets alternative addresses for this node.
   *
   * @param alternateAddresses alternative addresses.
   */
  public synchronized void setAlternateAddresses(@Nullable HostAndPort... alternateAddresses) {
    // An explicit null array is treated like an empty one and clears all alternates.
    if (alternateAddresses == null)
      alternateAddresses = new HostAndPort[0];

    List<HostAndPort> oldAlternateAddress = alternates;
    List<HostAndPort> newAlternateAddresses = Arrays.asList(alternateAddresses);
    // Arrays.asList is only a view over the caller's array. Copying it keeps later changes to that
    // array out of this factory.
    alternates = new ArrayList<>(newAlternateAddresses);

    // The differences, and the primary lookup they need, are computed only when debug logging is
    // on.
    if (logger.isDebugEnabled()) {
      String primary = "???";
      try {
        // Runs while holding this monitor. The synchronized calls inside re-enter the same lock.
        // Any failure leaves "???" in the log text.
        RemoteNodeLocation primaryLocation = getLocation();
        primary = primaryLocation.getFullAddress();
      } catch (RXException e) {
        // It's okay if there is not a primary address.
      }

      // Differences are found with HostAndPort.equals, so order changes alone log nothing.
      for (HostAndPort alternateAddress : oldAlternateAddress) {
        if (!newAlternateAddresses.contains(alternateAddress))
          logger.debug("Removed {} as an alternate address for node {}", alternateAddress, primary);
      }

      for (HostAndPort alternateAddress : newAlternateAddresses) {
        if (!oldAlternateAddress.contains(alternateAddress))
          logger.debug("Added {} as an alternate address for node {}", alternateAddress, primary);
      }
    }
  }

  /**
   * Returns the alternative addresses for this node.
   *
   * @return the alternate addresses for this node.
   */
  private synchronized HostAndPort[] getAlternateAddresses() {
    // A fresh array on each call, so callers cannot change the stored list.
    return alternates.toArray(new HostAndPort[alternates.size()]);
  }

  /**
   * Returns a {@link RemoteNodeLocation} object that contains a mixture of the primary address
   * and alternate addresses if there are any, or simply the primary address if not.
   *
   * @param address the location of the primary address for the node.
   * @return a {@link RemoteNodeLocation} object that contains a mixture of the primary address
   *         and alternate addresses if there are any, or simply the primary address if not.
   */
  private RemoteNodeLocation getRemoteNodeLocation(RemoteNodeLocation address) {
    // This local shadows the field. It is a snapshot taken under the monitor, so a concurrent
    // setAlternateAddresses does not alter this result.
    HostAndPort[] alternates = getAlternateAddresses();
    // With no alternates the single location is returned unwrapped.
    if (alternates.length > 0)
      return new MultipleRemoteNodeLocations(address, alternates);
    else
      return address;
  }
}
