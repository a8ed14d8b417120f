package com.meldavex.rx.rmi2;

import org.jetbrains.annotations.Nullable;

/**
 * Common APIs for local and remote service registries.
 */
public interface ServiceRegistry extends Service {
    /**
     * The unique service id of the ServiceRegistry
     */
    int SERVICE_ID = 0;

    /**
     * Returns the implementation object for a service id.
     *
     * @param serviceId the service id to search for
     * @return the service or <code>null</code> if the service id is not exported
     * @throws InvocationException if a network error occurs
     */
    @Nullable
    Service getService(int serviceId) throws InvocationException;
}
