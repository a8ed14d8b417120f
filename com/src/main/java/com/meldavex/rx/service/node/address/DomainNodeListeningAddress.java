package com.meldavex.rx.service.node.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidNodeListeningAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractListeningAddress;

import org.jetbrains.annotations.NotNull;

public class DomainNodeListeningAddress extends AbstractListeningAddress {
   @NotNull
   public static final String DEFAULT_HOST = "0.0.0.0";
   public static final String DEFAULT_SCHEME = "rxps";
   public static final int DEFAULT_PORT = 22001;
   public static final String DEFAULT_PATH = "/1";
   public static final int DEFAULT_SERVICE_ID = 1;

   public static DomainNodeListeningAddress getInstance() {
      final NioAddress address = NioAddress.getInstance(DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT, DEFAULT_PATH, null);
      final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SERVICE_ID);
      return new DomainNodeListeningAddress(serviceAddress);
   }

   public static DomainNodeListeningAddress getInstance(final int port) {
      // Binds the wildcard host to the given port; the host constant is passed both as the address
      // string and as the default host.
      final ServiceAddress serviceAddress = ServiceAddress.getInstance(DEFAULT_HOST, DEFAULT_SCHEME, DEFAULT_HOST, port, DEFAULT_SERVICE_ID);
      return new DomainNodeListeningAddress(serviceAddress);
   }

   public static DomainNodeListeningAddress getInstance(final String address) throws RXException {
      // Delegates with DEFAULT_PORT, so getInstance(s) gives the same result as getInstance(s,
      // 22001).
      return getInstance(address, DEFAULT_PORT);
   }

   public static DomainNodeListeningAddress getInstance(@NotNull final String address, final int defaultPort) throws RXException {
      try {
         try {
            final int port = Integer.parseInt(address);
            return getInstance(port);
         }
         catch(NumberFormatException ignore) {
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SCHEME, DEFAULT_HOST, defaultPort, DEFAULT_SERVICE_ID);
            return new DomainNodeListeningAddress(serviceAddress);
         }
      }
      catch(MalformedAddressException e) {
         throw new RXException(new InvalidNodeListeningAddressError(address), e);
      }
   }

   public static DomainNodeListeningAddress getInstance(final ServiceAddress address) {
      return new DomainNodeListeningAddress(address);
   }

   private DomainNodeListeningAddress(final ServiceAddress serviceAddress) {
      // Passes -1 to the superclass as the port argument, not DEFAULT_PORT.
      super(serviceAddress, DEFAULT_SCHEME, -1, DEFAULT_PATH, DEFAULT_SERVICE_ID);
   }

   @Override public DomainNodeListeningAddress getCanonicalAddress() {
      return (DomainNodeListeningAddress)super.getCanonicalAddress();
   }

   @Override protected DomainNodeListeningAddress create(final ServiceAddress serviceAddress) {
      return new DomainNodeListeningAddress(serviceAddress);
   }
}
