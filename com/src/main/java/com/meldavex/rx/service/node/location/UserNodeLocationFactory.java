/*
 * For a given channel address, builds a single remote location that pairs the fixed service id,
 * location id and user principal with that address. The end-point reference goes unchanged to the
 * base factory.
 */
package com.meldavex.rx.service.node.location;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.node.address.UserNodeAddress;
import com.meldavex.rx.service.state.StatefulReference;

import java.util.UUID;

public class UserNodeLocationFactory extends AbstractNodeLocationFactory {

  private final UUID locationId;
  private final RxUserPrincipal userPrincipal;
  private final int serviceId;

  public UserNodeLocationFactory(StatefulReference<InvocationServer> endPointRef,
                                 UUID locationId, RxUserPrincipal userPrincipal, int serviceId) {
    super(endPointRef);

    this.locationId = locationId;
    this.userPrincipal = userPrincipal;
    this.serviceId = serviceId;
  }

  @Override
  protected SingleRemoteNodeLocation create(NioChannelAddress address) {
    // The address is first bound to the service id, then wrapped as a user node address, and
    // finally combined with the location id and the principal.
    ServiceAddress serviceAddress = ServiceAddress.getInstance(address, serviceId);
    UserNodeAddress nodeAddress = UserNodeAddress.getInstance(serviceAddress);
    return SingleRemoteNodeLocation.getInstance(nodeAddress, locationId, userPrincipal);
  }
}
