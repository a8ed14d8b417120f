/*
 * Tracks which client indexes are currently connected to a connector and tells registered
 * connection listeners when a client is accepted, rejected or closed. Subclasses call
 * clientAccepted and clientClosed. Each call changes the shared index set under this object's
 * monitor, then does its logging and listener notification after releasing the monitor. shutdown
 * closes every index still in the set, so each one gets a single close notification.
 */
package com.meldavex.rx.session;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Logger;

public abstract class AbstractClientConnector implements ClientConnector
{
   protected static final String LOG_NETWORK_ACTIVITY_PREFIX = "Client ";

   protected Logger logger = ClientConnectorController.logger;

   private final UUID clientConnectorId;

   private final boolean allowRemoteConnections;
   private final boolean userAuthEnabled;

   private final boolean logNetworkActivity;

   /**
    * Indexes of connected clients, guarded by this object's monitor; isClientConnected reports
    * whether the set is non-empty.
    */
   private final Set<Integer> clients;
   private final ConnectionListenerList listeners;
   /**
    * Handed out through getClientStarterLock; no method in this class acquires it.
    */
   private final ReentrantLock clientStarterLock;

   protected AbstractClientConnector(UUID clientConnectorId, boolean allowRemoteConnections, boolean userAuthEnabled,
      boolean logNetworkActivity)
   {
      clients = new HashSet<>();
      listeners = new ConnectionListenerList();
      clientStarterLock = new ReentrantLock();

      this.clientConnectorId = clientConnectorId;
      this.allowRemoteConnections = allowRemoteConnections;
      this.userAuthEnabled = userAuthEnabled;
      this.logNetworkActivity = logNetworkActivity;
   }

   @Override
   public UUID getClientConnectorId()
   {
      return clientConnectorId;
   }

   @Override
   public ReentrantLock getClientStarterLock()
   {
      return clientStarterLock;
   }

   @Override
   public final boolean isAllowRemoteConnections()
   {
      return allowRemoteConnections;
   }

   @Override
   public final boolean isUserAuthEnabled()
   {
      return userAuthEnabled;
   }

   @Override
   public final synchronized boolean isClientConnected()
   {
      return !clients.isEmpty();
   }

   @Override
   public final synchronized void addConnectionListener(ConnectionListener listener)
   {
      listeners.add(listener);
   }

   @Override
   public final synchronized void removeConnectionListener(ConnectionListener listener)
   {
      listeners.remove(listener);
   }

   /**
    * A duplicate index (add returns false) logs a warning and fires no event, so listeners see at
    * most one accept per index until that index is closed.
    */
   protected void clientAccepted(int clientIndex)
   {
      final boolean accepted;

      synchronized (this)
      {
         accepted = clients.add(clientIndex);
      }

      if (accepted)
      {
         if (logNetworkActivity)
         {
            logger.info(LOG_NETWORK_ACTIVITY_PREFIX + clientIndex + " connected.");
         }
         else
         {
            logger.debug("Added client {}", clientIndex);
         }

         listeners.fireClientAccepted(clientIndex);
      }
      else
      {
         logger.warn("Client index already allocated: " + clientIndex);
      }
   }

   /**
    * Leaves the client set untouched, so a rejected index never counts as connected; listeners
    * receive only the reason, not the index.
    */
   protected void clientRejected(int clientIndex, String reason) {
      if (logNetworkActivity)
      {
         logger.info(LOG_NETWORK_ACTIVITY_PREFIX + clientIndex + " disconnected: " + reason);
      }

      listeners.fireClientRejected(reason);
   }

   public void shutdown()
   {
      Integer[] clientIndexes;

      synchronized (this)
      {
         // The snapshot is taken under the lock, and clientClosed runs outside it because it locks
         // again for each index and then calls listeners.
         clientIndexes = clients.toArray(new Integer[clients.size()]); // copy to avoid concurrent modification exception
      }

      for (int clientIndex : clientIndexes)
      {
         clientClosed(clientIndex);
      }
   }

   /**
    * Closing an index that is not in the set (never accepted, or already closed by shutdown) only
    * logs at debug and fires nothing, so repeated closes do no harm.
    */
   protected void clientClosed(int clientIndex)
   {
      final boolean closed;

      synchronized (this)
      {
         closed = clients.remove(clientIndex);
      }

      if (closed)
      {
         if (logNetworkActivity)
         {
            logger.info(LOG_NETWORK_ACTIVITY_PREFIX + clientIndex + " disconnected.");
         }
         else
         {
            logger.debug("Removed client {}", clientIndex);
         }

         listeners.fireClientClosed(clientIndex);
      }
      else
      {
         logger.debug("Client {} never added", clientIndex);
      }
   }
}
