package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.exception.BindException;
import com.meldavex.rx.nio.executor.NioExecutor;

/**
 * Creates virtual servers on an interface and looks them up by virtual port.
 */
interface VirtualServerManager
{
    /**
     * Chooses the virtual port automatically.
     */
    VirtualServer create(NioExecutor executor,
                         NioChannelDecoratorFactory channelDecoratorFactory);

    VirtualServer create(NioExecutor executor,
                         NioChannelDecoratorFactory channelDecoratorFactory,
                         int virtualPort)
            throws BindException;

    /**
     * Gets the virtual server with the given virtual port
     * @param virtualPort  the virtual port
     * @return Returns the virtual server
     */
    VirtualServer get(int virtualPort);
}
