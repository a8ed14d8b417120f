package com.meldavex.rx.rmi2;

import org.jetbrains.annotations.Nullable;

/**
 * The registry of the services exported by a local end point.
 */
interface LocalServiceRegistry extends ServiceRegistry {
    /**
     * Returns the service exported under the id, or <code>null</code>.
     */
    @Override
    @Nullable
    Service getService(int serviceId);

    /**
     * Returns the id the service is exported under, or 0 if it is not exported.
     */
    int getServiceId(Service service);
}
