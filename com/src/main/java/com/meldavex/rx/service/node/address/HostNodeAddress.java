/*
 * Node address that also carries a user name, with rxps, port 21999, path /1 and service id 1 as
 * defaults. The user either comes from a user parameter inside the address string, which is then
 * stripped from the transport address, or is supplied separately, in which case the string must
 * not contain one. The user takes part in equals and hashCode, is emitted by getFullParameters,
 * and is carried through create, so alternate and canonical copies keep it.
 */
package com.meldavex.rx.service.node.address;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidNodeAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.rmi2.ServiceAddress;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostNodeAddress extends AbstractNodeAddress {
   /**
    * Parameter key under which the user appears in an address string and in the full parameter
    * map.
    */
   public static final String USER = "user";
   private final String user;

   public static HostNodeAddress getInstance(@NotNull final String address) throws RXException {
      ServiceAddress serviceAddress;
      try {
         serviceAddress = ServiceAddress.getInstance (address, "rxps", null, 21999, 1);
         // Both string factories reject a parsed port of 0 as an invalid address.
         if(serviceAddress.getTransportAddress().getPort() == 0) {
            throw new RXException(new InvalidNodeAddressError (address));   
         }
      }
      catch(MalformedAddressException e) {
         throw new RXException(new InvalidNodeAddressError(address), e);
      }

      Map<String, String> parameters = serviceAddress.getTransportAddress().getParameters();
      // Copied so that removing the user entry changes only this local map.
      parameters = new HashMap<String, String>(parameters);

      // The user travels in the address parameters; it is kept separately and dropped from the transport address.
      final String user = parameters.remove(USER);
      // An address string without a user parameter is rejected, since this form has no other
      // source for the user.
      if(user == null) {
         throw new RXException(new InvalidNodeAddressError(address));
      }

      // Rebuilds the address from the same scheme, host, port, path and service id, but with the
      // parameter map that no longer holds the user.
      serviceAddress = ServiceAddress.getInstance(NioAddress.getInstance (
         serviceAddress.getTransportAddress().getScheme(),
         serviceAddress.getTransportAddress().getHost(),
         serviceAddress.getTransportAddress().getPort(),
         serviceAddress.getTransportAddress().getPath(),
         parameters),
         serviceAddress.getServiceId());
      
      return new HostNodeAddress(serviceAddress, user);
   }

   public static HostNodeAddress getInstance(@NotNull final String address, final String user) throws RXException {
      ServiceAddress serviceAddress;
      try {
         serviceAddress = ServiceAddress.getInstance (address, "rxps", null, 21999, 1);
         if(serviceAddress.getTransportAddress().getPort() == 0) {
            throw new RXException(new InvalidNodeAddressError (address));   
         }
      }
      catch(MalformedAddressException e) {
         throw new RXException(new InvalidNodeAddressError(address), e);
      }

      Map<String, String> parameters = serviceAddress.getTransportAddress().getParameters();
      parameters = new HashMap<String, String>(parameters);

      // With the user given separately, a user parameter in the string as well is rejected;
      // otherwise the parsed address is used as it stands.
      if(parameters.containsKey(USER)) {
         throw new RXException(new InvalidNodeAddressError(address));
      }

      return new HostNodeAddress(serviceAddress, user);
   }

   public static HostNodeAddress getInstance(final ServiceAddress serviceAddress, final String user) {
      return new HostNodeAddress(serviceAddress, user);
   }

   private HostNodeAddress(final ServiceAddress serviceAddress, final String user) {
      super(serviceAddress, "rxps", 21999, "/1", 1);
      this.user = user;
   }

   public String getUser() {
      return user;
   }

   @Override
   public HostNodeAddress getCanonicalAddress() {
      return (HostNodeAddress)super.getCanonicalAddress();
   }

   @Override
   protected Map<String, String> getFullParameters() {
      // The full form lists only the user entry; the abbreviated form below lists none.
      final Map<String, String> parameters = new HashMap<String, String>();
      parameters.put(USER, user);
      return parameters;
   }

   @Override
   protected Map<String, String> getAbbreviatedParameters() {
      return Collections.emptyMap();
   }

   @Override
   protected HostNodeAddress create(final ServiceAddress serviceAddress) {
      // Reuses this instance's user, so getAlternateAddress keeps the user while changing host and
      // port.
      return new HostNodeAddress(serviceAddress, user);
   }

   @SuppressWarnings ({"SimplifiableIfStatement"})
   @Override
   public boolean equals(@Nullable final Object o) {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      final HostNodeAddress that = (HostNodeAddress)o;

      // Null-safe user comparison after the superclass check, so two addresses that differ only in
      // user are unequal.
      return user != null ? user.equals(that.user) : that.user == null;
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      // Mixes in the user hash the same way, keeping hashCode consistent with equals.
      result = 31 * result + (user != null ? user.hashCode() : 0);
      return result;
   }
}
