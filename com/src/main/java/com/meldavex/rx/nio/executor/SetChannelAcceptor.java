/*
 * Defers NioSelector.setAcceptor for one channel as a Runnable, so the change can be handed off as
 * a task and applied by whichever thread runs it. A null acceptor removes accept interest; a
 * non-null one may register the channel. toString shows only the channel.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.nio.channel.ChannelAcceptor;

import java.nio.channels.SelectableChannel;

import org.jetbrains.annotations.NotNull;

class SetChannelAcceptor implements Runnable {

    private final NioSelector selector;
    private final SelectableChannel channel;
    private final ChannelAcceptor acceptor;

    SetChannelAcceptor(NioSelector selector, SelectableChannel channel, ChannelAcceptor acceptor) {
        this.selector = selector;
        this.channel = channel;
        this.acceptor = acceptor;
    }

    @Override
    public void run() {
        selector.setAcceptor(channel, acceptor);
    }

    @Override
    public @NotNull String toString() {
        return this.getClass().getSimpleName() + "[channel=" + channel + "]";
    }
}
