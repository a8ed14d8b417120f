/*
 * Lazily starts one shared NIO executor and hands readable channels to it. shutdown stops that
 * executor, and a VM shutdown listener registered when the executor is created calls the same
 * shutdown. Both methods that touch the static field are synchronized on the class, so concurrent
 * first registrations create a single executor.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.shutdown.VMShutdownManager;

import java.nio.channels.SelectableChannel;

/**
 * An Executor for use by host connections.
 */
public class HostConnectionExecutor
{
    /**
     * Null until the first registerForReadable call creates it through getExecutor.
     */
    private static NioExecutor executor = null;

    private static synchronized NioExecutor getExecutor()
    {
        if (executor == null)
        {
            executor = NioExecutor.start("HostConnectionExecutor");
            VMShutdownManager.INSTANCE.addShutdownListener(new Runnable()
            {
                @Override
                public void run()
                {
                    shutdown();
                }
            });
        }

        return executor;
    }

    public static synchronized void shutdown()
    {
        if (executor != null)
        {
            executor.shutdown();
        }
    }

    public static void registerForReadable(SelectableChannel channel, ChannelReader channelReader)
    {
        getExecutor().setChannelReader(channel, channelReader, false);
    }

    private HostConnectionExecutor()
    {
    }
}
