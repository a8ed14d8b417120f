package com.meldavex.rx.service.node.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidNodeListeningAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractListeningAddress;

import org.jetbrains.annotations.NotNull;

public class HostNodeListeningAddress extends AbstractListeningAddress {
   @NotNull
   public static final String DEFAULT_HOST = "0.0.0.0";
   public static final String DEFAULT_SCHEME = "rxps";
   public static final int DEFAULT_PORT = 21999;
   public static final String DEFAULT_PATH = "/1";
   public static final int DEFAULT_SERVICE_ID = 1;

   public static HostNodeListeningAddress getInstance() {
      final NioAddress address = NioAddress.getInstance(DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT, DEFAULT_PATH, null);
      final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SERVICE_ID);
      return new HostNodeListeningAddress(serviceAddress);
   }

   public static HostNodeListeningAddress getInstance(@NotNull final String address) throws RXException {
      try {
         try {
            // A numeric string such as "21999" becomes a port on the wildcard host; a non-numeric
            // one throws NumberFormatException and drops to the full parse.
            final int port = Integer.parseInt(address);
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(DEFAULT_HOST, DEFAULT_SCHEME, DEFAULT_HOST, port, DEFAULT_SERVICE_ID);
            return new HostNodeListeningAddress(serviceAddress);
         }
         catch(NumberFormatException ignore) {
            // DEFAULT_PORT is fixed here; unlike the domain and user listening classes, no
            // overload takes a different default port.
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT, DEFAULT_SERVICE_ID);
            return new HostNodeListeningAddress(serviceAddress);
         }
      }
      catch(MalformedAddressException e) {
         // Covers malformed input from both branches and reports the original string.
         throw new RXException(new InvalidNodeListeningAddressError(address), e);
      }
   }

   public static HostNodeListeningAddress getInstance(final ServiceAddress address) {
      return new HostNodeListeningAddress(address);
   }

   private HostNodeListeningAddress(final ServiceAddress serviceAddress) {
      // The superclass receives -1 as the port argument rather than DEFAULT_PORT.
      super(serviceAddress, DEFAULT_SCHEME, -1, DEFAULT_PATH, DEFAULT_SERVICE_ID);
   }

   @Override
   public HostNodeListeningAddress getCanonicalAddress() {
      return (HostNodeListeningAddress)super.getCanonicalAddress();
   }

   @Override
   protected HostNodeListeningAddress create(final ServiceAddress serviceAddress) {
      return new HostNodeListeningAddress(serviceAddress);
   }
}
