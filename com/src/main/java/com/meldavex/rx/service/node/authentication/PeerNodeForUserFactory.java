/*
 * Connects to one specific peer location by handing out a shared, reference-counted
 * SharedPeerDomainForGuest instead of opening a new connection. Any other location is rejected
 * with InvalidNodeAddressException, so a factory list moves on to its next factory.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeConnectionError;
import com.meldavex.rx.service.domain.authentication.SharedPeerDomainForGuest;
import com.meldavex.rx.service.node.location.NodeLocation;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PeerNodeForUserFactory implements NodeForUserFactory {
   private final UUID peerLocationId;
   private final SharedPeerDomainForGuest peerDomainForGuest;

   @NotNull
   public static PeerNodeForUserFactory getInstance(UUID locationId, SharedPeerDomainForGuest peerDomainForGuest) {
      return new PeerNodeForUserFactory(locationId, peerDomainForGuest);
   }

   public PeerNodeForUserFactory(UUID peerLocationId, SharedPeerDomainForGuest peerDomainForGuest) {
      this.peerLocationId = peerLocationId;
      this.peerDomainForGuest = peerDomainForGuest;
   }

   @SuppressWarnings({"RefusedBequest"})
   public synchronized NodeForUser connect(NodeLocation nodeLocation) throws RXException {
      if (nodeLocation.getLocationId().equals(peerLocationId)) {
         // the location is the peer: hand out another reference to the shared peer connection
         try {
            peerDomainForGuest.addReference();
         } catch (IllegalStateException e) {
            throw new RXException(new NodeConnectionError(peerLocationId.toString()), e);
         }

         // Each successful call returns the same shared instance with its reference count raised
         // by one.
         return peerDomainForGuest;
      }

      throw new InvalidNodeAddressException(nodeLocation);
   }
}
