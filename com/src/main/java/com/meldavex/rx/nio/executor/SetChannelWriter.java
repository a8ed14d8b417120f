/*
 * Defers NioSelector.setWriter for one channel as a Runnable, so the change can be applied by
 * whichever thread runs it. A non-null writer may register the channel; a null writer removes
 * write interest. toString shows only the channel.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.nio.channel.ChannelWriter;

import java.nio.channels.SelectableChannel;

import org.jetbrains.annotations.NotNull;

class SetChannelWriter implements Runnable {

    private final NioSelector selector;
    private final SelectableChannel channel;
    private final ChannelWriter writer;

    SetChannelWriter(NioSelector selector, SelectableChannel channel, ChannelWriter writer) {
        this.selector = selector;
        this.channel = channel;
        this.writer = writer;
    }

    @Override
    public void run() {
        selector.setWriter(channel, writer);
    }

    @Override
    public @NotNull String toString() {
        return this.getClass().getSimpleName() + "[channel=" + channel + "]";
    }
}
