/*
 * Wraps a ServerSocketChannel as an NioServerChannel whose accept events are routed through an
 * NioExecutor. The executor is given an internal notifier that, under notifyLock, looks up the
 * current executor and acceptor and forwards only on that executor's thread. updateAcceptInterest
 * keeps that registration in step with whether an acceptor is set and the channel is open. accept
 * turns each pending connection into a non-blocking, configured TcpChannel on the current executor
 * and passes it through the decorator factory before returning it.
 */
package com.meldavex.rx.nio.channel.tcp;

import com.meldavex.rx.nio.channel.ChannelAcceptor;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.SocketConfigurator;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.PrefixLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A plain text NIO server channel that is listening on a given host, port, and path
 *
 */
final class TcpServerChannel implements NioServerChannel {

    private final ServerSocketChannel serverChannel;

    private final SocketConfigurator socketConfigurator;
    private final NioChannelDecoratorFactory channelDecoratorFactory;
    private final String name;

    /**
     * The scheme follows the decorator factory: tcps when it reports secure, tcp otherwise.
     */
    private static NioChannelAddress getLocalAddress(ServerSocketChannel channel, NioChannelDecoratorFactory channelDecoratorFactory) {
        String scheme = channelDecoratorFactory.isSecure() ? TcpScheme.TCPS_SCHEME : TcpScheme.TCP_SCHEME;
        return NioChannelAddress.getInstance(
                scheme, (InetSocketAddress) channel.socket().getLocalSocketAddress());
    }

    private final NioChannelAddress localAddress;
    private final PrefixLogger logger;
    private NioExecutor executor;

    TcpServerChannel(NioExecutor executor,
                     ServerSocketChannel serverChannel,
                     String name,
                     SocketConfigurator socketConfigurator,
                     NioChannelDecoratorFactory channelDecoratorFactory) {
        this.executor = executor;
        this.serverChannel = serverChannel;
        this.name = name;
        this.socketConfigurator = socketConfigurator;
        this.channelDecoratorFactory = channelDecoratorFactory;
        this.localAddress = getLocalAddress(serverChannel, channelDecoratorFactory);
        logger = new PrefixLogger(LogManager.getLogger(getClass().getName()), name + " - ");
        if (logger.isDebugEnabled()) {
            logger.debug(getDescription());
        }
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull String getDescription() {
        return getName() + " <=> " + localAddress;
    }

    /**
     * Built from the socket on each call, whereas getDescription uses the address cached by the
     * constructor.
     */
    @Override
    public @NotNull NioChannelAddress getLocalAddress() {
        String scheme = channelDecoratorFactory.isSecure() ? TcpScheme.TCPS_SCHEME : TcpScheme.TCP_SCHEME;
        return NioChannelAddress.getInstance(
                scheme, (InetSocketAddress) serverChannel.socket().getLocalSocketAddress());
    }

    @Override
    public synchronized @NotNull NioExecutor getExecutor() {
        return executor;
    }

    /**
     * Held by both setExecutor and the notifier, so an executor swap waits for a running
     * onAcceptable call to finish.
     */
    private final ReentrantLock notifyLock = new ReentrantLock();

    /**
     * Takes notifyLock before the monitor, the same order doAcceptableNotify uses. The acceptor is
     * cleared before the swap, so the caller must set it again for the new executor.
     */
    @Override
    public void setExecutor(@Nullable NioExecutor executor) {
        if (executor == null) {
            throw new NullPointerException();
        }
        notifyLock.lock();
        try {
            synchronized (this) {
                setAcceptorImpl(null);
                this.executor = executor;
            }
        } finally {
            notifyLock.unlock();
        }
    }

    private final ChannelAcceptor doAcceptableNotify = new DoAcceptableNotify();

    private class DoAcceptableNotify implements ChannelAcceptor {
        @Override
        public void onAcceptable() {
            doAcceptableNotify();
        }
    }

    private void doAcceptableNotify() {
        notifyLock.lock();
        try {
            NioExecutor executor;
            ChannelAcceptor acceptor;

            // Snapshot under the monitor, then call out without it, so other threads can use the
            // synchronized methods while the acceptor runs.
            synchronized (this) {
                executor = this.executor;
                acceptor = this.acceptor;
            }
            // A notification from a previous executor arrives on a thread that is not the current
            // executor's and is dropped.
            if (!executor.isExecutorThread()) {
                logger.debug("Skipping onAcceptable() notification due to a change in the executor");
            } else {
                if (acceptor == null) {
                    logger.debug("Skipping onAcceptable() notification due to null acceptor");
                } else {
                    logger.trace("Notifying the client that server channel is acceptable");
                    acceptor.onAcceptable();
                }
            }
        } finally {
            notifyLock.unlock();
        }
    }

    private ChannelAcceptor acceptor;
    private boolean hasAcceptInterest;

    @Override
    public synchronized void setAcceptor(ChannelAcceptor acceptor) throws ClosedChannelException {
        if (closed) {
            throw new ClosedChannelException();
        }
        setAcceptorImpl(acceptor);
    }

    /**
     * Compares by reference, so setting the same acceptor again makes no log entry and no executor
     * call.
     */
    private synchronized void setAcceptorImpl(@Nullable ChannelAcceptor acceptor) {
        if (this.acceptor != acceptor) {
            if (acceptor != null) {
                logger.trace("Set client accept interest");
            } else {
                logger.trace("Unset client accept interest");
            }
            this.acceptor = acceptor;
            updateAcceptInterest();
        }
    }

    /**
     * Returns null when no connection is pending. The accepted socket is made non-blocking before
     * it is configured and wrapped, and the new channel uses this server's current executor.
     */
    @Override
    public synchronized NioChannel accept() throws IOException {
        if (closed) {
            throw new ClosedChannelException();
        }
        SocketChannel channel = serverChannel.accept();
        if (channel == null) {
            return null;
        }
        channel.configureBlocking(false);
        socketConfigurator.configure(channel.socket());
        NioChannel tcpChannel = TcpChannelFactory.getInstance().create(executor, channel);
        return channelDecoratorFactory.decorate(tcpChannel, false);
    }

    private boolean closed;

    @Override
    public synchronized boolean isOpen() {
        return !closed;
    }

    /**
     * Unregisters accept interest before closing the server socket; a second call does nothing,
     * and setAcceptor fails afterwards.
     */
    @Override
    public synchronized void close() throws IOException {
        if (!closed) {
            setAcceptorImpl(null);
            closed = true;
            serverChannel.close();
        }
    }

    /**
     * hasAcceptInterest is set before the executor call, so when the executor reports the channel
     * closed the exception is only logged and the flag still holds the wanted state.
     */
    private synchronized void updateAcceptInterest() {
        boolean wantAcceptInterest = !closed && (acceptor != null);
        if (wantAcceptInterest != hasAcceptInterest) {
            try {
                hasAcceptInterest = wantAcceptInterest;
                if (hasAcceptInterest) {
                    logger.trace("Registering for acceptable");
                    executor.setChannelAcceptor(serverChannel, doAcceptableNotify);
                } else {
                    logger.trace("Unregistering for acceptable");
                    executor.setChannelAcceptor(serverChannel, null);
                }
            } catch (ClosedChannelException ignore) {
                if (wantAcceptInterest) {
                    logger.warn("Failed to add accept interest because the channel is closed");
                } else {
                    logger.debug("Failed to remove accept interest because the channel is closed");
                }
            }
        }
    }
}
