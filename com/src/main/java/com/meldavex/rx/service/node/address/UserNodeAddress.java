/*
 * Node address whose default port is 0, with scheme rxps, path /1 and service id 1. It is built
 * from a string or from an existing ServiceAddress.
 */
package com.meldavex.rx.service.node.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidNodeAddressError;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;

import org.jetbrains.annotations.NotNull;

public class UserNodeAddress extends AbstractNodeAddress {
   @NotNull
   public static UserNodeAddress getInstance(@NotNull final String address) throws RXException {
      try {
         // Unlike HostNodeAddress, a parsed port of 0 is not rejected here.
         final ServiceAddress serviceAddress = ServiceAddress.getInstance(address, "rxps", null, 0, 1);
         return new UserNodeAddress(serviceAddress);
      }
      catch(MalformedAddressException e) {
         // Malformed input surfaces as RXException holding the original string and the cause.
         throw new RXException(new InvalidNodeAddressError(address), e);
      }
   }

   public static UserNodeAddress getInstance(final ServiceAddress serviceAddress) {
      return new UserNodeAddress(serviceAddress);
   }

   private UserNodeAddress(final ServiceAddress serviceAddress) {
      super(serviceAddress, "rxps", 0, "/1", 1);
   }

   @Override public UserNodeAddress getCanonicalAddress() {
      // Narrows the return type by cast; if the superclass result is not a UserNodeAddress, a
      // ClassCastException follows.
      return (UserNodeAddress)super.getCanonicalAddress();
   }

   @Override
   protected UserNodeAddress create(final ServiceAddress serviceAddress) {
      return new UserNodeAddress(serviceAddress);
   }
}
