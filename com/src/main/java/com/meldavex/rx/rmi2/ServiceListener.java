package com.meldavex.rx.rmi2;

/**
 * Interface for a callback which will receive notification when services are exported and
 * unexported.
 *
 * <p>These callbacks are executed synchronously when the service is exported or unexported.
 * Therefore, implementations should return as quickly as possible in order to avoid blocking.
 */
public interface ServiceListener {
    /**
     * This callback is invoked by the service manager when the service is exported.
     *
     * <p>The callback is invoked after the service has been registered.
     *
     * @param service the service that was exported
     */
    void exported(Service service);

    /**
     * This callback is invoked by the service manager when the service is unexported.
     *
     * <p>The callback is invoked after the service has been removed from the registry.
     *
     * @param service the service that was unexported
     */
    void unexported(Service service);
}
