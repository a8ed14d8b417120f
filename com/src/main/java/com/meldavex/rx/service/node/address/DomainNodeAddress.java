/*
 * Node address with scheme rxps, port 22001, path /1 and service id 1 as its defaults. It is built
 * either by parsing a string or by wrapping a ready ServiceAddress.
 */
package com.meldavex.rx.service.node.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidNodeAddressError;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;

import org.jetbrains.annotations.NotNull;

public class DomainNodeAddress extends AbstractNodeAddress {
   @NotNull
   public static DomainNodeAddress getInstance(@NotNull final String address) throws RXException {
      try {
         // Parses the string with the same rxps, 22001 and service id 1 values that the
         // constructor hands to the superclass.
         final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, "rxps", null, 22001, 1);
         return new DomainNodeAddress(serviceAddress);
      }
      catch(MalformedAddressException e) {
         // A malformed string is rethrown as RXException carrying the original text and the cause.
         throw new RXException(new InvalidNodeAddressError(address), e);
      }
   }

   public static DomainNodeAddress getInstance(final ServiceAddress serviceAddress) {
      return new DomainNodeAddress(serviceAddress);
   }

   private DomainNodeAddress(final ServiceAddress serviceAddress) {
      super(serviceAddress, "rxps", 22001, "/1", 1);
   }

   @Override public DomainNodeAddress getCanonicalAddress() {
      return (DomainNodeAddress)super.getCanonicalAddress();
   }

   @Override
   protected DomainNodeAddress create(final ServiceAddress serviceAddress) {
      return new DomainNodeAddress(serviceAddress);
   }
}
