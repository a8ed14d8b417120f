package com.meldavex.rx.session;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The X Server strategy suspendResume uses.
 * <p>
 * The strategy is that the end point will get auto-magically assigned to the single-user
 * single-client local X Server.
 *
 */
public class SuspendResumeStrategy implements LocalServerStrategy {

   /**
    * Determines whether the given list of existing client-owned end points
    * requires the creation of a new local X Server.
    * <p>
    * suspendResume x server acts as a single-user single-client server, meaning that it
    * cannot be used by more than one user, and can only host a single client.  So
    * if there is already a client-owned x server, we will not be creating another one.
    *
    * @param owner of the new end point.  Useful for strategies that
    *              have one local server per user.
    * @param servers   existing end point.
    * @return true if a new X Server must be created.
    */
   public boolean isLocalServerNeeded(SessionUser owner,@NotNull List<XServerEndPoint> servers) {
      for (XServerEndPoint server : servers) {
         // Condemned servers do not count, so an owner whose only server is condemned gets a new
         // one. An empty list always yields true.
         if (!server.isCondemned() && server.getOwner().equals(owner)) {
            return false;
         }
      }
      return true;
   }
}
