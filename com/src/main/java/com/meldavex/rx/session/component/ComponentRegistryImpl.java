/*
 * Keeps live components in a set guarded by the instance lock, and stops every one of them on
 * shutdown. Once shutdown has begun, add no longer stores a newcomer and shuts it down at once.
 * All component shutdown calls run outside the lock, so a component can call remove from inside
 * its own shutdown.
 */
package com.meldavex.rx.session.component;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ComponentRegistryImpl implements ComponentRegistry {
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    private final Set<Component> components = new HashSet<>();
    /**
     * Set once by shutdown and never cleared, and read under the lock by add.
     */
    private boolean shutdown;

    @Override
    public void add(Component component) {
        boolean shutdownComponent = false;
        synchronized (this) {
            if (!shutdown) {
                boolean added = components.add(component);
                if (!added) {
                    logger.warn("Component already in the registry: " + component);
                }
            } else {
                shutdownComponent = true;
            }
        }

        // Called after leaving the synchronized block, so the component's shutdown can reach back
        // into this registry without deadlocking on it.
        if (shutdownComponent) {
            logger.debug("Shutting down component attempting to register due to registry shutdown: {}", component);
            component.shutdown();
        }
    }

    @Override
    public synchronized void remove(Component component) {
        boolean removed = components.remove(component);
        if (!removed) {
            logger.warn("Component not in the registry: " + component);
        }
    }

    public void shutdown() {
        Component[] componentsToShutdown;
        synchronized (this) {
            shutdown = true;
            // The snapshot lets the loop below run without the lock while components remove
            // themselves from the live set.
            componentsToShutdown = components.toArray(new Component[components.size()]);
        }

        // Shut down outside the lock so the components can remove themselves
        for (Component component : componentsToShutdown) {
            logger.debug("Shutting down registered component due to registry shutdown: {}", component);
            component.shutdown();
        }

        synchronized (this) {
            // Anything left here did not remove itself during its own shutdown.
            if (!components.isEmpty()) {
                logger.warn("Components still in registry at shutdown: " + components);
            }
        }
    }
}
