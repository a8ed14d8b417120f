/*
 * Defers NioSelector.setPriority for one channel as a Runnable. Because setPriority never
 * registers a channel, running it takes effect only once the channel already has a key; otherwise
 * an error is logged. toString includes the priority.
 */
package com.meldavex.rx.nio.executor;

import java.nio.channels.SelectableChannel;

public class SetChannelPriority implements Runnable {

    private final NioSelector selector;
    private final SelectableChannel channel;
    private final int priority;

    SetChannelPriority(NioSelector selector,
                       SelectableChannel channel,
                       int priority)
    {
        this.selector = selector;
        this.channel = channel;
        this.priority = priority;
    }

    @Override
    public void run() {
        selector.setPriority(channel, priority);
    }

    @Override
    public String toString() {
        return String.format("%s [channel=%s, priority=%d]", this.getClass().getSimpleName(), channel, priority);
    }
}
