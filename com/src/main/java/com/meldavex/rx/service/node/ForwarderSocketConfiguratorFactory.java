/*
 * Supplies one lazily created, process-wide socket configurator factory for forwarder connections.
 * Its receive and send buffer values come from system properties, and TCP no-delay is always
 * passed as true. The forwarder channel factories in this package take their configurators from
 * this instance.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.nio.channel.SocketConfiguratorFactory;
import com.meldavex.rx.util.SystemProperties;

import org.jetbrains.annotations.Nullable;

public class ForwarderSocketConfiguratorFactory extends SocketConfiguratorFactory {

    private static ForwarderSocketConfiguratorFactory instance = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances; the properties are read
     * only on the first call, so later changes to them are not picked up.
     */
    public static synchronized ForwarderSocketConfiguratorFactory getInstance() {
        if (instance == null) {
            instance = new ForwarderSocketConfiguratorFactory(
                getDefault(SystemProperties.ForwarderReceiveBuffer), getOverride(SystemProperties.ForwarderReceiveBuffer),
                getDefault(SystemProperties.ForwarderSendBuffer), getOverride(SystemProperties.ForwarderSendBuffer),
                true
            );
        }

        return instance;
    }

    private static Integer getDefault(SystemProperties property) {
        return property.getIntegerDefault();
    }

    private static Integer getOverride(SystemProperties property) {
        // Yields null when the property is not defined, so no override value is passed and only
        // the default is set.
        return property.isDefined() ? property.getInteger() : null;
    }

    private ForwarderSocketConfiguratorFactory(
        @Nullable Integer receiveBufferDefault, @Nullable Integer receiveBufferOverride,
        @Nullable Integer sendBufferDefault, @Nullable Integer sendBufferOverride,
        @Nullable Boolean tcpNoDelay
    ) {
        super(receiveBufferDefault, receiveBufferOverride, sendBufferDefault, sendBufferOverride, tcpNoDelay);
    }
}
