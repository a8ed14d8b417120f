/*
 * Creates TcpServerChannel objects around a given ServerSocketChannel, each named
 * PlainServerChannel-N from a counter shared by every factory. getInstance returns a new factory
 * on every call. Each factory holds either the plain decorator factory or the one supplied, and
 * every server channel it creates uses that factory to wrap accepted connections and pick its
 * address scheme.
 */
package com.meldavex.rx.nio.channel.tcp;

import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.SocketConfigurator;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * A factory that creates plain text server channels.
 * 
 */
public final class TcpServerChannelFactory {

    /**
     * Static, so numbering continues across all factories, including those built with a secure
     * decorator factory; the first server channel created is named PlainServerChannel-1.
     */
    private static final @NotNull AtomicInteger nextConnectionId = new AtomicInteger(1);

    public static TcpServerChannelFactory getInstance() {
        return new TcpServerChannelFactory(PlainChannelDecoratorFactory.getInstance());
    }

    public static TcpServerChannelFactory getInstance(NioChannelDecoratorFactory channelDecoratorFactory) {
        return new TcpServerChannelFactory(channelDecoratorFactory);
    }

    private final NioChannelDecoratorFactory channelDecoratorFactory;

    private TcpServerChannelFactory(NioChannelDecoratorFactory channelDecoratorFactory) {
        this.channelDecoratorFactory = channelDecoratorFactory;
    }

    public NioServerChannel create(NioExecutor executor, ServerSocketChannel serverSocketChannel, SocketConfigurator socketConfigurator) {
        return new TcpServerChannel(executor,
                serverSocketChannel,
                "PlainServerChannel-" + nextConnectionId.getAndIncrement(),
                socketConfigurator,
                channelDecoratorFactory);
    }
}
