/*
 * Singleton that wraps an already connected SocketChannel in a new TcpChannel bound to the given
 * executor, with no socket configuration or decoration of its own.
 */
package com.meldavex.rx.nio.channel.tcp;

import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.nio.channels.SocketChannel;

import org.jetbrains.annotations.NotNull;

/**
 * A factory that creates plain text channels.
 * 
 */
public final class TcpChannelFactory {

    private static final @NotNull TcpChannelFactory instance = new TcpChannelFactory();

    public static @NotNull TcpChannelFactory getInstance() {
        return instance;
    }

    private TcpChannelFactory() {
    }

    /**
     * Each call builds a fresh channel that takes the next name number.
     */
    public NioChannel create(NioExecutor executor, SocketChannel socketChannel) {
        return new TcpChannel(executor, socketChannel);
    }
}
