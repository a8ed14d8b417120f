/*
 * Serves the accepting side of the virtual connection handshake on one physical channel. It reads
 * a ConnectRequest, looks up the virtual server for the requested port and gives that server a
 * pending connection handle. Through the handle the server accepts, which writes an ACCEPTED reply
 * and takes over the physical channel with the given executor, or refuses, which writes REJECTED
 * and closes. Any other message type is logged and the channel is closed. dispatch, accept and
 * refuse are synchronized on the same instance lock.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConnectionAcceptor extends VirtualInterfaceClient {
  private final VirtualServerManager virtualServerManager;

  ConnectionAcceptor(final NioChannel channel, final VirtualServerManager virtualServerManager) {
    super(channel);
    this.virtualServerManager = virtualServerManager;
    // Read interest is switched on at once so that the peer's ConnectRequest reaches dispatch.
    setReadInterest(true);
  }

  @Override
  protected synchronized void dispatch(@NotNull final VirtualInterfaceMessage message) {
    switch (message.getMessageType()) {
      case CONNECT_REQUEST:
        handleConnectRequest((ConnectRequest) message);
        break;
      default:
        logger.warn("Unexpected message for ConnectionAcceptor: " + message);
        close(false);
        break;
    }
  }

  private void handleConnectRequest(final ConnectRequest message) {
    // The handle is made before the lookup so that the case with no server refuses through the
    // same handle path.
    final PendingConnection pendingConnection = new PendingConnectionImpl();
    final int virtualPort = message.getVirtualPort();
    final VirtualServer virtualServer = this.virtualServerManager.get(virtualPort);
    if (virtualServer != null) {
      virtualServer.accept(pendingConnection);
    }
    else {
      // No server is registered for the port, so the peer receives REJECTED.
      pendingConnection.refuse();
    }
  }

  @Nullable
  private synchronized NioChannel accept(final NioExecutor virtualChannelExecutor) throws IOException {
    final ConnectReply connectReply = new ConnectReply(ConnectReply.ACCEPTED);
    try {
      write(connectReply);
    }
    finally {
      // The reply is released in finally, whether or not write throws.
      connectReply.release();
    }

    // If the channel was closed by the time the reply is written, null is returned instead of a
    // taken-over channel.
    return isClosed()
        ? null
        : usurpChannel(virtualChannelExecutor);
  }

  private synchronized void refuse() {
    final ConnectReply connectReply = new ConnectReply(ConnectReply.REJECTED);
    try {
      write(connectReply);
      // The channel is closed only after the REJECTED reply has been written, so the peer is sent
      // the refusal first.
      close(false);
    }
    finally {
      connectReply.release();
    }
  }


  private class PendingConnectionImpl implements PendingConnection {
    @Nullable
    @Override
    public NioChannel accept(final NioExecutor virtualChannelExecutor) throws IOException {
      return ConnectionAcceptor.this.accept(virtualChannelExecutor);
    }

    @Override
    public void refuse() {
      ConnectionAcceptor.this.refuse();
    }
  }
}
