/*
 * Shared base for node addresses that adds a way to move an address onto another host and port.
 * getAlternateAddress rebuilds the transport address and passes it to the subclass's create, so
 * each concrete type gets back an instance of its own kind.
 */
package com.meldavex.rx.service.node.address;

import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractAddress;

public abstract class AbstractNodeAddress extends AbstractAddress implements NodeAddress {
   protected AbstractNodeAddress(final ServiceAddress address, final String defaultScheme, final int defaultPort, final String defaultPath, final int defaultServiceId) {
      super(address, defaultScheme, defaultPort, defaultPath, defaultServiceId);
   }

   /**
    * Factory hook each subclass implements to wrap a ServiceAddress in its own type.
    */
   @Override protected abstract NodeAddress create(final ServiceAddress address);

   @Override
   public NodeAddress getAlternateAddress(final String host, final int port) {
      final ServiceAddress address = getServiceAddress();
      final NioAddress transportAddress = address.getTransportAddress();
      // Only host and port change; scheme, path, parameters and the service id are carried over
      // from this address.
      final NioAddress alternateTransportAddress = NioAddress.getInstance(
            transportAddress.getScheme(),
            host,
            port,
            transportAddress.getPath(),
            transportAddress.getParameters());
      final ServiceAddress alternateAddress = ServiceAddress.getInstance(alternateTransportAddress, address.getServiceId());
      return create(alternateAddress);
   }
}
