/*
 * Defers NioSelector.setReader for one channel as a Runnable, carrying the forceRead flag. With a
 * non-null reader and forceRead true, the channel's key is queued for one forced read on the next
 * getSelectedKeys call. A null reader removes read interest.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.nio.channel.ChannelReader;

import java.nio.channels.SelectableChannel;

import org.jetbrains.annotations.NotNull;

class SetChannelReader implements Runnable {

    private final NioSelector selector;
    private final SelectableChannel channel;
    private final ChannelReader reader;
    private final boolean forceRead;

    SetChannelReader(NioSelector selector, SelectableChannel channel, ChannelReader reader, boolean forceRead) {
        this.selector = selector;
        this.channel = channel;
        this.reader = reader;
        this.forceRead = forceRead;
    }

    @Override
    public void run() {
        selector.setReader(channel, reader, forceRead);
    }

    @Override
    public @NotNull String toString() {
        return this.getClass().getSimpleName() + "[channel=" + channel + "]";
    }
}
