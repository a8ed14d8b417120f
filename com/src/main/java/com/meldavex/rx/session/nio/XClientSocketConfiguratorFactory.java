/*
 * Lazily builds one socket configurator factory for X client connections, passing the base factory
 * the receive and send buffer defaults, any explicitly defined overrides, and a no-delay flag of
 * true. Synchronizing getInstance ensures that concurrent first calls create only one instance.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.channel.SocketConfiguratorFactory;
import com.meldavex.rx.util.SystemProperties;

import org.jetbrains.annotations.Nullable;

public class XClientSocketConfiguratorFactory extends SocketConfiguratorFactory {
    public static synchronized XClientSocketConfiguratorFactory getInstance() {
        if (instance == null) {

            // The arguments go receive first, then send, matching the constructor's parameter
            // order.
            instance = new XClientSocketConfiguratorFactory(
                getDefault(SystemProperties.XClientReceiveBuffer),
                getOverride(SystemProperties.XClientReceiveBuffer),
                getDefault(SystemProperties.XClientSendBuffer),
                getOverride(SystemProperties.XClientSendBuffer),
                true
            );
        }

        return instance;
    }

    private static Integer getDefault(final SystemProperties property) {
        return property.getIntegerDefault();
    }

    private static Integer getOverride(final SystemProperties property) {
        // Overrides exist only for defined properties; otherwise null is passed and the base
        // factory has just the default.
        return property.isDefined()
             ? Integer.valueOf(property.getInteger())
             : null;
    }

    private XClientSocketConfiguratorFactory(
        final @Nullable Integer receiveBufferSizeDefault,
        final @Nullable Integer receiveBufferSizeOverride,
        final @Nullable Integer sendBufferSizeDefault,
        final @Nullable Integer sendBufferSizeOverride,
        final @Nullable Boolean connectionNoDelay
    ) {
        super(
            receiveBufferSizeDefault,
            receiveBufferSizeOverride,
            sendBufferSizeDefault,
            sendBufferSizeOverride,
            connectionNoDelay
        );
    }

    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static XClientSocketConfiguratorFactory instance = null;
}
