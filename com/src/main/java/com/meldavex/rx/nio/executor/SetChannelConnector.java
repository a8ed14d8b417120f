/*
 * Defers NioSelector.setConnector for one channel as a Runnable, so the change can be handed off
 * as a task and applied by whichever thread runs it. A null connector removes connect interest; a
 * non-null one may register the channel. toString shows only the channel.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.nio.channel.ChannelConnector;

import java.nio.channels.SelectableChannel;

import org.jetbrains.annotations.NotNull;

class SetChannelConnector implements Runnable {

    private final NioSelector selector;
    private final SelectableChannel channel;
    private final ChannelConnector connector;

    SetChannelConnector(NioSelector selector, SelectableChannel channel, ChannelConnector connector) {
        this.selector = selector;
        this.channel = channel;
        this.connector = connector;
    }

    @Override
    public void run() {
        selector.setConnector(channel, connector);
    }

    @Override
    public @NotNull String toString() {
        return this.getClass().getSimpleName() + "[channel=" + channel + "]";
    }
}
