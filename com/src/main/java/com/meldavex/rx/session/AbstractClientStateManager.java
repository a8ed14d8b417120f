/*
 * Keeps a queue of state records for each client index, so a new client reusing an index can
 * coexist with an older one that is still winding down. Requests act on the newest record
 * (getLast) and events on the oldest (getFirst). A record is removed from the head of its queue
 * once it is both gone and destroyed, and an emptied queue is dropped from the table. Subclasses
 * create records through createNewClient, iteration yields copies, and equality compares only the
 * index table.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateClientRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractClientStateManager<Type extends ClientState> implements Iterable<ClientState>
{
   @OmitFromEqualsAndHashCode
   protected final Logger logger;
   @NotNull
   protected final IndexManager<LinkedList<Type>> clients;

   public AbstractClientStateManager(Logger logger)
   {
      this.logger = logger;
      this.clients = new IndexManager<>();
   }

   /**
    * Flattens all queues in table order into ClientState copies, so callers cannot change managed
    * records through the iterator.
    */
   @NotNull
   private List<ClientState> getClients()
   {
      List<ClientState> copy = new ArrayList<>();
      for (LinkedList<Type> list : clients)
      {
         for (ClientState client : list)
         {
            copy.add(new ClientState(client));
         }
      }
      return copy;
   }

   @Override
   public final Iterator<ClientState> iterator()
   {
      return getClients().iterator();
   }

   /**
    * Returns the newest record for the index, the one request handling updates, or null if no
    * queue exists.
    */
   @Nullable
   public final Type getRequestClient(final int clientIndex)
   {
      Type client = null;

      LinkedList<Type> queue = clients.get(clientIndex);

      if (queue != null)
      {
         client = queue.getLast();
      }

      return client;
   }

   /**
    * Returns the oldest record, the one close and reset events update, or null if no queue exists.
    */
   @Nullable
   public final Type getResponseClient(final int clientIndex)
   {
      Type client = null;

      LinkedList<Type> queue = clients.get(clientIndex);

      if (queue != null)
      {
         client = queue.getFirst();
      }

      return client;
   }

   public final Type addClient(final int clientIndex)
   {
      Type client;

      client = createNewClient(clientIndex);
      // The flags are set to false here, whereas handleCreateClientRequest adds the record with
      // whatever flags createNewClient gave it.
      client.gone = false;
      client.closed = false;
      client.destroyed = false;

      return addClient(clientIndex, client);
   }

   public final void handleCreateClientRequest(RawCreateClientRequest request)
   {
      addClient(request.getClientIndex(), createNewClient(request.getClientIndex()));
   }

   public final void handleClientGoneRequest(RawClientGoneRequest request)
   {
      ClientState clientState;

      clientState = getRequestClient(request.getClientIndex());
      if (clientState != null)
      {
         clientState.gone = true;
         removeIfGoneAndDestroyed(clientState);
      }
      else
      {
         logger.warn("Client status doesn't exist for index: " + request.getClientIndex());
      }
   }

   public final void handleCloseClientEvent(IPseudoRawCloseClientEvent event)
   {
      ClientState clientState;

      clientState = getResponseClient(event.getClientIndex());
      if (clientState != null)
      {
         clientState.closed = true;

         // Only a non-zero destroyed field marks the record destroyed; with zero it stays queued
         // as closed until a reset event destroys it.
         clientState.destroyed = (event.destroyed() != 0);
         removeIfGoneAndDestroyed(clientState);
      }
      else
      {
         logger.warn("Client status doesn't exist for index: " + event.getClientIndex());
      }
   }

   /**
    * Marks each index's newest record gone; a record is removed only if it is already destroyed.
    */
   public final void handleResetRequest()
   {
      ClientState clientState;

      // The loop starts at 1, so index 0 is never reset; the table capacity bounds the scan.
      for (int clientIndex = 1; clientIndex < clients.getCapacity(); clientIndex++)
      {
         clientState = getRequestClient(clientIndex);
         if (clientState != null)
         {
            clientState.gone = true;
            removeIfGoneAndDestroyed(clientState);
         }
      }
   }

   /**
    * Marks each index's oldest record closed and destroyed; a record is removed only if it is
    * already gone.
    */
   public final void handleResetEvent()
   {
      ClientState clientState;

      for (int clientIndex = 1; clientIndex < clients.getCapacity(); clientIndex++)
      {
         clientState = getResponseClient(clientIndex);
         if (clientState != null)
         {
            clientState.closed = true;
            clientState.destroyed = true;
            removeIfGoneAndDestroyed(clientState);
         }
      }
   }

   protected abstract Type createNewClient(final int clientIndex);

   protected final Type addClient(final int clientIndex, final Type client)
   {
      if (client.gone && client.destroyed)
      {
         throw new IllegalArgumentException("Cannot add a gone and destroyed client: " + client.toString());
      }

      LinkedList<Type> queue;

      queue = clients.get(clientIndex);
      if (queue == null)
      {
         queue = new LinkedList<>();
         clients.set(clientIndex, queue);
      }

      queue.add(client);

      logger.debug("Added client: {}", client);

      return client;
   }

   /**
    * Removal always takes the head of the queue, so the record must be the oldest one. For
    * example, if index 5 holds [A, B] and B becomes gone and destroyed first, A is removed and the
    * check throws IllegalStateException.
    */
   protected void removeIfGoneAndDestroyed(ClientState client)
   {
      if (client.gone && client.destroyed)
      {
         final ClientState removed;

         removed = removeClient(client.index);
         if (removed != client)
         {
            throw new IllegalStateException("Didn't remove the expected client; expected=" + client + ", removed=" + removed);
         }
      }
   }

   @Nullable
   private ClientState removeClient(final int clientIndex)
   {
      ClientState client = null;

      Queue<Type> queue = clients.get(clientIndex);
      if (queue != null)
      {
         // Queue.remove takes the head, and the identity check in removeIfGoneAndDestroyed relies
         // on that.
         client = queue.remove();
         logger.debug("Removed client: {}", client);

         if (queue.isEmpty())
         {
            clients.remove(clientIndex);
         }
      }
      else
      {
         logger.error("Client " + clientIndex + " does not exist!");
      }

      return client;
   }

   /**
    * Equality and the hash use only the index table, so the logger plays no part.
    */
   @Override
   public boolean equals(@Nullable Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (o == null || getClass() != o.getClass())
      {
         return false;
      }

      AbstractClientStateManager that = (AbstractClientStateManager)o;

      return clients.equals(that.clients);
   }

   @Override
   public int hashCode()
   {
      return clients.hashCode();
   }
}
