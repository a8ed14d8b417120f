/*
 * Accepts incoming channels for an invocation server, runs a version exchange on each, and passes
 * successful connections to the invocation client factory. A raw channel is wrapped in a
 * HelloClient and sent a connect; FinishAccepted receives the result, wraps the versioned channel
 * in a NioClient and calls accepted(NioClient, ConnectionKey), which rejects it if the server is
 * closed. A timer task closes the HelloClient and reports failure if the exchange runs past the
 * connect timeout, and closing that client cancels the timer. Every client is kept in a list
 * guarded by the server's monitor, removes itself from the list when it closes, and is closed in
 * closed() when the server shuts down.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.AbstractClientListener;
import com.meldavex.rx.nio.BufferedChannel;
import com.meldavex.rx.nio.Server;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelFuture;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.exception.ConnectException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NioServer extends Server
{
   /**
    * The same logger is handed to the base Server and to each HelloClient, so accept, handshake
    * and shutdown messages all go to one log.
    */
   public static final Logger logger = LogManager.getLogger();

   /**
    * Measured in seconds, since accepted schedules the timeout with TimeUnit.SECONDS.
    */
   private static final int DEFAULT_CONNECT_TIMEOUT = 30;

   /**
    * Holds both the handshake clients and the NioClients built from them; it is changed only
    * inside methods synchronized on this server.
    */
   @NotNull private final List<BufferedChannel> clients = new ArrayList<BufferedChannel>();
   private final InvocationClientFactory invocationClientFactory;
   /**
    * Read once per accepted channel, so a new value applies only to connections accepted after the
    * change.
    */
   private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

   NioServer(NioExecutor executor, NioServerChannel channel,
             InvocationClientFactory invocationClientFactory, @Nullable ContextData contextData)
   {
      super(executor, channel, logger, contextData);
      this.invocationClientFactory = invocationClientFactory;
   }

   public NioChannelAddress getLocalAddress()
   {
      return getChannel().getLocalAddress();
   }

   public synchronized int getConnectTimeout()
   {
      return connectTimeout;
   }

   public synchronized void setConnectTimeout(int connectTimeout)
   {
      this.connectTimeout = connectTimeout;
   }

   /**
    * Overridden only to take the server monitor, so the change cannot interleave with
    * accepted(NioClient, ConnectionKey) or closed().
    */
   @Override
   protected synchronized void setAcceptInterest(boolean interest)
   {
      super.setAcceptInterest(interest);
   }

   @Override
   protected void accepted(NioChannel channel, ConnectionKey connectionKey)
   {
      // The handshake client is tracked too, so a shutdown during the version exchange closes it.
      HelloClient client = new HelloClient(channel, logger);
      addClient(client);

      // register a callback for when we get a response
      NioChannelFuture<VersionedNioChannel> channelFuture = client.sendConnect(3);
      // FinishAccepted runs when the exchange completes, whether it succeeded or failed.
      channelFuture.addListener(new FinishAccepted(channelFuture, connectionKey));

      // register a callback so we can close it if we don't get a response quickly enough
      Runnable close = new CloseClient(client, connectionKey);
      // With the default of 30, a client whose exchange has not finished after 30 seconds is
      // closed by CloseClient and reported through onConnectFail.
      Future<Void> timeoutFuture = getExecutor().submit(close, null, getConnectTimeout(), TimeUnit.SECONDS);
      // Cancels the pending timeout once the handshake client closes, whatever the cause.
      client.addAsynchronousListener(new CancelFutureOnClose(timeoutFuture));
   }

   private class FinishAccepted implements FutureListener<VersionedNioChannel>
   {
      private final NioChannelFuture<VersionedNioChannel> channelFuture;
      @NotNull private final ConnectionKey connectionKey;

      private FinishAccepted(NioChannelFuture<VersionedNioChannel> channelFuture, @NotNull ConnectionKey connectionKey)
      {
         this.channelFuture = channelFuture;
         this.connectionKey = connectionKey;
      }

      public void done(Future<VersionedNioChannel> future)
      {
         try
         {
            // getChannel throws if the exchange failed, and both catch blocks then report the
            // failure for this connection key.
            VersionedNioChannel channel = channelFuture.getChannel(); // will throw if errors
            NioClient client = new NioClient(channel);
            // Tracked before the closed check in accepted, so closed() closes it if shutdown has
            // already begun.
            addClient(client);
            accepted(client, connectionKey);
         }
         catch (ConnectException e)
         {
            LogUtil.warn(logger, "Error during version exchange with " + e.getAddress().getAbbreviatedAddress() + ": ",
               Level.DEBUG, e);
            onConnectFail(connectionKey);
         }
         catch (NioException e)
         {
            logger.warn("Error during version exchange", e);
            onConnectFail(connectionKey);
         }
      }
   }

   /**
    * Tracks the new invocation server client connection.
    * 
    * @param client the client
    * @param connectionKey key corresponding to the connection
    */
   protected synchronized void accepted(NioClient client, ConnectionKey connectionKey)
   {
      // Runs under the server monitor, so this check cannot interleave with closed() closing the
      // tracked clients.
      if (isClosed())
      {
         logger.debug("Rejected connection to invocation server due to closure: {}", client.getRemoteAddress());
         client.close(true);
         onConnectFail(connectionKey);
      }
      else
      {
         logger.debug("Accepted connection to invocation server: {}", client.getRemoteAddress());
         invocationClientFactory.create(client, contextData, 3);
      }
   }

   @Override
   protected synchronized void closed()
   {
      super.closed();
      // Walks a copy, because each close triggers RemoveClientOnClose, which removes that client
      // from the list.
      for (BufferedChannel client : clients.toArray(new BufferedChannel[clients.size()]))
      {
         logger.debug("Closing client '{}' due to shutdown", client);
         client.close(true);
      }
   }

   private synchronized void addClient(BufferedChannel client)
   {
      clients.add(client);
      // Keeps the list limited to open clients by removing each one when it closes.
      client.addAsynchronousListener(new RemoveClientOnClose(client));
      logger.debug("Added invocation server client: {}", client);
   }

   private synchronized void removeClient(BufferedChannel client)
   {
      // A missing client is only logged, not treated as an error.
      boolean removed = clients.remove(client);
      if (removed)
         logger.debug("Removed invocation server client: {}", client);
      else
         logger.warn("Attempt to remove an invocation server client that is not in the client list: " + client);
   }

   private class RemoveClientOnClose extends AbstractClientListener
   {
      private final BufferedChannel client;

      private RemoveClientOnClose(BufferedChannel client)
      {
         this.client = client;
      }

      public void closed()
      {
         removeClient(client);
      }
   }

   /**
    * Scheduled by accepted as the handshake timeout; it closes the client and then reports the
    * failed connection.
    */
   private class CloseClient implements Runnable
   {
      private final BufferedChannel client;
      @NotNull private final ConnectionKey connectionKey;

      private CloseClient(BufferedChannel client, @NotNull ConnectionKey connectionKey)
      {
         this.client = client;
         this.connectionKey = connectionKey;
      }

      public void run()
      {
         client.close(true);
         onConnectFail(connectionKey);
      }
   }

   /**
    * Static because it touches only the future it cancels, not the server.
    */
   private static class CancelFutureOnClose extends AbstractClientListener
   {
      private final Future future;

      private CancelFutureOnClose(Future future)
      {
         this.future = future;
      }

      public void closed()
      {
         // Passing false lets a timeout task that is already running finish rather than
         // interrupting it.
         future.cancel(false);
      }
   }
}
