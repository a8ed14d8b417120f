package com.meldavex.rx.service.node.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidNodeListeningAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.authentication.AbstractListeningAddress;

import org.jetbrains.annotations.NotNull;

public class UserNodeListeningAddress extends AbstractListeningAddress {
   @NotNull
   public static final String DEFAULT_HOST = "0.0.0.0";
   public static final String DEFAULT_SCHEME = "rxps";
   /**
    * Port 0 is the default both for the no-argument factory and for the one-argument string form.
    */
   public static final int DEFAULT_PORT = 0;
   public static final String DEFAULT_PATH = "/1";
   public static final int DEFAULT_SERVICE_ID = 1;

   public static UserNodeListeningAddress getInstance() {
      final NioAddress address = NioAddress.getInstance(DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT, DEFAULT_PATH, null);
      final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SERVICE_ID);
      return new UserNodeListeningAddress(serviceAddress);
   }

   public static UserNodeListeningAddress getInstance(final int port) {
      // The wildcard host serves both as the address string and as the default host.
      final ServiceAddress serviceAddress = ServiceAddress.getInstance(DEFAULT_HOST, DEFAULT_SCHEME, DEFAULT_HOST, port, DEFAULT_SERVICE_ID);
      return new UserNodeListeningAddress(serviceAddress);
   }

   public static UserNodeListeningAddress getInstance(final String address) throws RXException {
      // Delegates with DEFAULT_PORT, so getInstance(s) gives the same result as getInstance(s, 0).
      return getInstance(address, DEFAULT_PORT);
   }

   public static UserNodeListeningAddress getInstance(@NotNull final String address, final int defaultPort) throws RXException {
      try {
         try {
            // A numeric string such as "5000" becomes port 5000 on 0.0.0.0. Otherwise
            // NumberFormatException sends the string to the full parse with defaultPort.
            final int port = Integer.parseInt(address);
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(DEFAULT_HOST, DEFAULT_SCHEME, DEFAULT_HOST, port, DEFAULT_SERVICE_ID);
            return new UserNodeListeningAddress(serviceAddress);
         }
         catch(NumberFormatException ignore) {
            final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, DEFAULT_SCHEME, DEFAULT_HOST, defaultPort, DEFAULT_SERVICE_ID);
            return new UserNodeListeningAddress(serviceAddress);
         }
      }
      catch(MalformedAddressException e) {
         // The outer catch handles MalformedAddressException from either branch and keeps the
         // original string in the error.
         throw new RXException(new InvalidNodeListeningAddressError(address), e);
      }
   }

   public static UserNodeListeningAddress getInstance(final ServiceAddress address) {
      return new UserNodeListeningAddress(address);
   }

   private UserNodeListeningAddress(final ServiceAddress serviceAddress) {
      // Passes -1 as the superclass port argument rather than DEFAULT_PORT.
      super(serviceAddress, DEFAULT_SCHEME, -1, DEFAULT_PATH, DEFAULT_SERVICE_ID);
   }

   @Override
   public UserNodeListeningAddress getCanonicalAddress() {
      return (UserNodeListeningAddress)super.getCanonicalAddress();
   }

   @Override
   protected UserNodeListeningAddress create(final ServiceAddress serviceAddress) {
      return new UserNodeListeningAddress(serviceAddress);
   }
}
