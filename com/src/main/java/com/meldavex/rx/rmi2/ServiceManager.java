package com.meldavex.rx.rmi2;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registry of the services exported by an invocation end point.
 */
class ServiceManager implements LocalServiceRegistry {
    private static final Logger logger = LogManager.getLogger();

    /**
     * The first service id assigned dynamically. Static service ids must be less than this value.
     */
    public static final int FIRST_DYNAMIC_SERVICE_ID = 100;

    /**
     * Each child uses the parent's nextServiceId, so dynamically assigned service ids are unique
     * across the parent and all of its children.
     */
    private final @Nullable ServiceManager parent;
    /**
     * This counter is shared with the parent and all children. getAndAdd(1) hands out 100, 101,
     * 102 and so on, and each value is handed out only once.
     */
    private final AtomicInteger nextServiceId;
    private final Map<Integer, ServiceEntry> serviceIdToEntry = new HashMap<Integer, ServiceEntry>();
    private final Map<ServiceKey, ServiceEntry> serviceKeyToEntry = new HashMap<ServiceKey, ServiceEntry>();
    private boolean shutdown = false;

    ServiceManager() {
        this(null);
    }

    ServiceManager(@Nullable ServiceManager parent) {
        this.parent = parent;
        // A child reuses the parent's AtomicInteger instance, not a copy.
        this.nextServiceId = parent != null ? parent.nextServiceId : new AtomicInteger(FIRST_DYNAMIC_SERVICE_ID);
        // Every manager exports itself under id 0. Id 0 skips the in-use check, so each child can
        // do this too. Because lookups check local entries first, a child's id 0 resolves to the
        // child.
        exportImpl(this, 0, null);
    }

    /**
     * Assigns a service id and registers a service.
     *
     * @param service the service to export
     * @return the assigned service id
     * @throws IllegalStateException if the end point has been shutdown
     */
    public int export(Service service) throws IllegalStateException {
        return export(service, null);
    }

    /**
     * Assigns a service id and registers a service.
     *
     * @param service the service to export
     * @param listener a listener that will be notified when the service is exported and unexported
     * @return the assigned service id
     * @throws IllegalStateException if the end point has been shutdown
     */
    public int export(Service service, @Nullable ServiceListener listener)
        throws IllegalStateException {

        // The id is taken before the shutdown and duplicate checks, so a failed export still uses
        // up an id.
        int serviceId = nextServiceId.getAndAdd(1);
        exportImpl(service, serviceId, listener);
        return serviceId;
    }

    /**
     * Registers a service with a specific id.
     *
     * @param service the service to export
     * @param serviceId the specific id to assign to the service.
     * @throws IllegalStateException if the end point has been shutdown
     * @throws IllegalArgumentException if the given serviceId is not greater than 0 and less than
     * FIRST_DYNAMIC_SERVICE_ID, if the service id is already in use, or if the service is already
     * exported
     */
    public void export(Service service, int serviceId)
        throws IllegalStateException, IllegalArgumentException {

        export(service, serviceId, null);
    }

    /**
     * Registers a service with a specific id.
     *
     * @param service the service to export
     * @param serviceId the specific id to assign to the service.
     * @param listener a listener that will be notified when the service is exported and unexported
     * @throws IllegalStateException if the end point has been shutdown
     * @throws IllegalArgumentException if the given serviceId is not greater than 0 and less than
     * FIRST_DYNAMIC_SERVICE_ID, if the service id is already in use, or if the service is already
     * exported
     */
    public void export(Service service, int serviceId, @Nullable ServiceListener listener)
        throws IllegalStateException, IllegalArgumentException {

        // Static ids must lie in 1..99; 0 and 100 and above are rejected.
        if (serviceId <= 0) throw new IllegalArgumentException("A static serviceId must be greater than 0");
        if (serviceId >= FIRST_DYNAMIC_SERVICE_ID)
            throw new IllegalArgumentException("A static serviceId must be less than " + FIRST_DYNAMIC_SERVICE_ID);

        exportImpl(service, serviceId, listener);
    }

    private void exportImpl(Service service, int serviceId, @Nullable ServiceListener listener)
        throws IllegalStateException, IllegalArgumentException {

        // The checks and both map insertions share one lock, which keeps the id map and the
        // identity map consistent with each other.
        synchronized(this) {
            if (shutdown) {
                String message = "Invocation end point has been shut down";
                logExportFailure(serviceId, message);
                throw new IllegalStateException(message);
            }

            // A non-zero serviceId explicitly requests a specific id for this export, so check if
            // the serviceId is already in use.
            if (serviceId != 0) {
                // Every id except 0 is checked here. getService also searches the parent chain, so
                // an id already used by a parent is rejected.
                Service existing = getService(serviceId);
                if (existing != null) {
                    String message = "A service already exists with id " + serviceId + ": " +
                        existing;
                    logExportFailure(serviceId, message);
                    throw new IllegalArgumentException(message);
                }
            }

            // A service cannot be exported with more than one service id.
            ServiceKey key = new ServiceKey(service);
            ServiceEntry entry = new ServiceEntry(serviceId, service, listener);
            // getServiceId matches by identity and also searches parents, so an object already
            // exported by a parent cannot be exported again by a child.
            int existingId = getServiceId(service);
            if (existingId != 0) {
                String message = "Service already exported with service id " + existingId + ": " +
                    service;
                logExportFailure(serviceId, message);
                throw new IllegalArgumentException(message);
            }

            serviceIdToEntry.put(serviceId, entry);
            serviceKeyToEntry.put(key, entry);

            logExportSuccess(serviceId, service);
        }

        // The listener runs outside the lock and after both maps are updated, so a slow listener
        // does not block other exports.
        if (listener != null) {
            listener.exported(service);
        }
    }

    private void logExportFailure(int serviceId, String message) {
        logger.trace("Cannot export service id {}: {}", serviceId, message);
    }

    private void logExportSuccess(int serviceId, Service service) {
        logger.trace("Exported service id {}: {}", serviceId, service);
    }

    /**
     * Unregisters a service.
     *
     * @param service the service to unexport
     * @throws IllegalArgumentException if the service is a service proxy
     */
    public void unexport(Service service) throws IllegalArgumentException {
        // Exclude service proxies
        if (Proxy.isProxyClass(service.getClass()) &&
            Proxy.getInvocationHandler(service) instanceof ServiceInvocationHandler) {
            String message = buildUnexportFailureMessage(service, "is a service proxy");
            logUnexportFailure(message);
            throw new IllegalArgumentException(message);
        }

        ServiceListener listener = null;

        synchronized(this) {
            ServiceKey key = new ServiceKey(service);
            // Removal only affects this manager, never the parent. Unexporting an unknown service
            // is logged, not thrown.
            ServiceEntry entry = serviceKeyToEntry.remove(key);
            if (entry != null) {
                serviceIdToEntry.remove(entry.getServiceId());
                logUnexportSuccess(entry.getServiceId(), service);
                listener = entry.getListener();
            }
            else {
                String message = buildUnexportFailureMessage(service, "was not exported");
                logUnexportFailure(message);
            }
        }

        // As with export, the listener runs after removal and outside the lock.
        if (listener != null) {
            listener.unexported(service);
        }
    }

    private String buildUnexportFailureMessage(Service service, String reason) {
        return "Cannot unexport service; " + reason + ": " + service;
    }

    private void logUnexportFailure(String message) {
        logger.trace(message);
    }

    private void logUnexportSuccess(int serviceId, Service service) {
        logger.trace("Unexported service id {}: {}", serviceId, service);
    }

    @Override
    public synchronized int getServiceId(Service service) {
        ServiceKey key = new ServiceKey(service);
        ServiceEntry entry = serviceKeyToEntry.get(key);
        if (entry != null) {
            return entry.getServiceId();
        }
        else if (parent != null) {
            return parent.getServiceId(service);
        }
        // 0 means "not exported here or in any parent". This is the same value as the manager's
        // own id.
        return 0;
    }

    @Override
    public @Nullable synchronized Service getService(int serviceId) {
        ServiceEntry entry = serviceIdToEntry.get(serviceId);
        if (entry != null) {
            return entry.getService();
        }
        else if (parent != null) {
            return parent.getService(serviceId);
        }
        
        logServiceNotFound(serviceId);
        return null;
    }

    private void logServiceNotFound(int serviceId) {
        logger.trace("Service id is not exported: {}", serviceId);
    }

    public void shutdown() {
        List<ServiceEntry> entries = new ArrayList<ServiceEntry>();

        synchronized(this) {
            // A second call finds shutdown already set, collects nothing and does nothing.
            if (!shutdown) {
                shutdown = true;

                // The entries are copied under the lock and unexported outside it. Each unexport
                // takes the lock again and calls listeners, and the list includes the manager's
                // own id 0 entry.
                entries.addAll(serviceIdToEntry.values());
            }
        }

        for(ServiceEntry entry : entries) {
            Service service = entry.getService();

            // An AbstractService is unexported through its own unexport() method.
            if (service instanceof AbstractService) {
                ((AbstractService)service).unexport();
            }
            else {
                unexport(service);
            }
        }
    }

    /**
     * Keys compare by identity, so services that override equals() or hashCode() are still told
     * apart.
     */
    private static class ServiceKey {
        private final @NotNull Service service;

        private ServiceKey(@NotNull Service service) {
            this.service = service;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ServiceKey serviceKey = (ServiceKey)o;
            return service == serviceKey.service;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(service);
        }
    }

    private static class ServiceEntry {
        private final int serviceId;
        private final Service service;
        /**
         * Null when the service was exported without a listener.
         */
        private final ServiceListener listener;

        private ServiceEntry(int serviceId, Service service, ServiceListener listener) {
            this.serviceId = serviceId;
            this.service = service;
            this.listener = listener;
        }

        public int getServiceId() {
            return serviceId;
        }

        public Service getService() {
            return service;
        }

        public ServiceListener getListener() {
            return listener;
        }
    }
}
