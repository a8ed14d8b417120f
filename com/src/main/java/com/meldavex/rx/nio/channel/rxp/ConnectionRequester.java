/*
 * Drives the requesting side of the virtual connection handshake over one physical channel.
 * connect may be called only once: it records the target, creates a future on this client's
 * executor and sends a ConnectRequest with the target's virtual port. When a ConnectReply with
 * ACCEPTED arrives, the requester takes over the physical channel, wraps it in a VirtualChannel
 * between the physical local address and the virtual remote address, decorates it and completes
 * the future. Any other result, or any failure on the way, completes the future with the exception
 * and closes the channel.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.exception.ConnectException;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

final class ConnectionRequester extends VirtualInterfaceClient {
  private final NioChannelDecoratorFactory channelDecoratorFactory;
  private VirtualChannelAddress remoteAddress;
  /**
   * This field is null until connect runs; once set, it blocks a second connect and marks that a
   * reply is expected.
   */
  private ConnectFuture connectFuture;

  ConnectionRequester(
      final NioChannel channel,
      final NioChannelDecoratorFactory channelDecoratorFactory
 ) {
    super(channel);
    this.channelDecoratorFactory = channelDecoratorFactory;
    setReadInterest(true);
  }

  public synchronized ObservableFuture<NioChannel> connect(
      final NioExecutor virtualChannelExecutor,
      @NotNull final VirtualChannelAddress serverAddress
 ) {
    if (this.connectFuture != null) {
      throw new IllegalStateException("The connect() method can only be invoked once");
    }

    // The future and the remote address are set before the request is written, because
    // handleConnectReply reads both of them.
    this.connectFuture = new ConnectFuture(getExecutor(), virtualChannelExecutor, this.logger);
    this.remoteAddress = serverAddress;
    final ConnectRequest message = new ConnectRequest(serverAddress.getVirtualPort());
    try {
      write(message);
    }
    finally {
      // The request is released even if write throws.
      message.release();
    }

    return this.connectFuture;
  }

  @Override
  protected synchronized void dispatch(final VirtualInterfaceMessage message) {
    switch (message.getMessageType()) {
      case CONNECT_REPLY:
        handleConnectReply((ConnectReply) message);
        break;
      default:
        logger.warn("Unexpected message for ConnectionRequester: " + message);
        close(false);
        break;
    }
  }

  private synchronized void handleConnectReply(final ConnectReply message) {
    if (this.connectFuture != null) {
      try {
        // Any result other than ACCEPTED, including values besides REJECTED, becomes a
        // ConnectException that the catch below passes to the future.
        if (message.getResult() != ConnectReply.ACCEPTED) {
          throw new ConnectException("Virtual server connection refused: " + this.remoteAddress, this.remoteAddress);
        }

        // The executor that was given to connect is used for the taken-over channel.
        final NioChannel physicalChannel = usurpChannel(this.connectFuture.getVirtualChannelExecutor());
        final NioChannelAddress physicalLocalAddress = physicalChannel.getLocalAddress();
        final NioChannel virtualChannel = new VirtualChannel(physicalChannel, physicalLocalAddress, this.remoteAddress);
        final NioChannel decoratedVirtualChannel = this.channelDecoratorFactory.decorate(virtualChannel, true);
        this.connectFuture.setResult(decoratedVirtualChannel);
      }
      catch (final Throwable t) {
        this.connectFuture.setException(t);
        close(false);
      }
    }
    else {
      // A reply with no pending connect is only logged, and the channel stays open.
      this.logger.warn("Received ConnectReply without sending a ConnectRequest");
    }
  }

  /**
   * An AsyncTask that completes only through setResult and setException, which call the base
   * versions, and that also stores the executor meant for the virtual channel.
   */
  private static class ConnectFuture extends AsyncTask<NioChannel> {
    private final NioExecutor virtualChannelExecutor;

    protected ConnectFuture(
        final NioExecutor virtualInterfaceExecutor,
        final NioExecutor virtualChannelExecutor,
        final Logger logger
   ) {
      // The AsyncTask base receives the interface executor, while the channel executor is only
      // stored for handleConnectReply.
      super(virtualInterfaceExecutor, logger);
      this.virtualChannelExecutor = virtualChannelExecutor;
    }

    public NioExecutor getVirtualChannelExecutor() {
      return this.virtualChannelExecutor;
    }

    @Override
    public void setResult(final NioChannel channel) {
      super.setResult(channel);
    }

    @Override
    public void setException(final Throwable t) {
      super.setException(t);
    }

    @Override
    public String toString() {
      return "ConnectResult";
    }
  }
}
