package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.node.address.DomainNodeAddress;
import com.meldavex.rx.service.state.StatefulReference;

import java.util.UUID;

/**
 * A factory class for constructing {@link RemoteNodeLocation}s that identify a peer's
 * network endpoint.
 * <p/>
 * Note that the RemoteNodeLocation is comprised of a logical {@link com.meldavex.rx.service.node.address.DomainNodeAddress} and a
 * transport specific address that accommodates routing relative to the requesting client.
 */
public class DomainNodeLocationFactory extends AbstractNodeLocationFactory {

  /**
   * Fixed at construction; every location this factory builds carries these same values.
   */
  private final UUID locationId;
  private final RxNodePrincipal nodePrincipal;
  private final int serviceId;

  public DomainNodeLocationFactory(StatefulReference<InvocationServer> endPointRef,
                                   UUID locationId, RxNodePrincipal nodePrincipal, int serviceId) {
    super(endPointRef);

    this.locationId = locationId;
    this.nodePrincipal = nodePrincipal;
    this.serviceId = serviceId;
  }

  /**
   * The service id is attached to the transport address first. The result is then wrapped as a
   * domain node address and paired with this node's location id and principal.
   */
  @Override
  protected SingleRemoteNodeLocation create(NioChannelAddress address) {
    ServiceAddress serviceAddress = ServiceAddress.getInstance(address, serviceId);
    DomainNodeAddress nodeAddress = DomainNodeAddress.getInstance(serviceAddress);
    return SingleRemoteNodeLocation.getInstance(nodeAddress, locationId, nodePrincipal);
  }
}
