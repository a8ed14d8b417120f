/*
 * Supplies the address-building step that AbstractNodeLocationFactory calls once it has chosen the
 * local interface for a client. That address is wrapped in a service address carrying serviceId,
 * then in a host node address carrying user, and finally in a single location with locationId and
 * nodePrincipal.
 */
package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.state.StatefulReference;

import java.util.UUID;

public class HostNodeLocationFactory extends AbstractNodeLocationFactory {

  private final UUID locationId;
  private final RxNodePrincipal nodePrincipal;
  private final int serviceId;
  /**
   * User name stored in every host node address this factory builds.
   */
  private final String user;

  public HostNodeLocationFactory(StatefulReference<InvocationServer> endPointRef,
                                 UUID locationId, RxNodePrincipal nodePrincipal,
                                 int serviceId, String user) {
    super(endPointRef);

    this.locationId = locationId;
    this.nodePrincipal = nodePrincipal;
    this.serviceId = serviceId;
    this.user = user;
  }

  @Override
  protected SingleRemoteNodeLocation create(NioChannelAddress address) {
    // Pairs the transport address with the fixed service identifier before the user is added.
    ServiceAddress serviceAddress = ServiceAddress.getInstance(address, serviceId);
    HostNodeAddress nodeAddress = HostNodeAddress.getInstance(serviceAddress, user);
    return SingleRemoteNodeLocation.getInstance(nodeAddress, locationId, nodePrincipal);
  }
}
