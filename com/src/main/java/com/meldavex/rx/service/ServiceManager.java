/*
 * Keeps a set of configured services in step with the services actually running, starting and
 * stopping them as tasks on an executor. configure replaces the wanted set, afterStart and restart
 * reconcile against it, and beforeShutdown reconciles against an empty set so everything stops.
 * Reconciling stops running services that are no longer configured, waits for those stops, then
 * starts configured ones that are not running and records each handle that starts without error.
 * Subclasses supply how a config is started and how an address string maps to a listening address.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.authentication.Address;
import com.meldavex.rx.service.authentication.ListeningAddress;
import com.meldavex.rx.service.config.ServiceConfig;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.executor.ExecutorServiceManager;
import com.meldavex.rx.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

abstract class ServiceManager<ConfigType extends ServiceConfig> extends StatefulObject {

    @NotNull
    protected static final NamedThreadFactory threadFactory = new NamedThreadFactory("ServiceLauncher", false);

    /**
     * Registered with addStateful in the constructor; its get supplies the executor used for every
     * start and stop task.
     */
    private final ExecutorServiceManager<ExecutorService> executorRef;
    private final Logger logger;
    /**
     * The wanted set; only configure replaces its contents.
     */
    private final Set<ConfigType> configuredServices = new HashSet<ConfigType>();
    /**
     * Maps each config that has a live service to its control handle; a config whose start failed
     * is left out, so the next reconcile tries it again.
     */
    private final Map<ConfigType, ServiceControl> runningServices = new HashMap<ConfigType, ServiceControl>();


    protected ServiceManager(ExecutorServiceManager<ExecutorService> executorRef, Logger logger) {
        super(logger);
        this.executorRef = executorRef;
        this.logger = logger;
        addStateful(executorRef);
    }

    @Override
    protected void afterStart() throws RXException {
        ExecutorService executor = executorRef.get();
        synchronized (this) {
            updateRunningServices(executor, configuredServices);
        }
    }

    @Override
    protected void beforeShutdown() {
        try {
            ExecutorService executor = executorRef.get();
            // An empty wanted set makes every running service a stop candidate and leaves nothing
            // to start.
            updateRunningServices(executor, Collections.<ConfigType>emptySet());
        } catch (NotRunningException e) {
            synchronized (this) {
                // The warning is logged only if services are still recorded as running; with none
                // recorded, nothing is left to stop.
                if (!runningServices.isEmpty()) {
                    logger.warn("Caught exception while shutting down the ServiceManager", e);
                }
            }
        }
    }

    /**
     * The change is applied at once only while running; otherwise afterStart applies the stored
     * set when the manager starts.
     */
    public synchronized void configure(Set<ConfigType> configs) {
        configuredServices.clear();
        configuredServices.addAll(configs);
        if (isRunning()) {
            try {
                ExecutorService executor = executorRef.get();
                updateRunningServices(executor, configuredServices);
            } catch (NotRunningException e) {
                logger.warn("Caught unexpected exception while configuring the ServiceManager", e);
            }
        }
    }

    /**
     * Restarts by reconciling twice: first against a copy without the matching config, which stops
     * it, then against the full set, which starts it again. Only the first config whose address
     * equals the parsed one is removed from the copy, and the configured set itself is not
     * changed. Returns false, with nothing stopped, if none matches.
     */
    public boolean restart(@NotNull String address) throws RXException {
        ListeningAddress listeningAddress = getServiceListeningAddress(address);
        boolean found = false;
        Set<ConfigType> tempServices = new HashSet<ConfigType>(configuredServices);
        Iterator<ConfigType> iterator = tempServices.iterator();
        while (iterator.hasNext()) {
            ConfigType process = iterator.next();
            if (process.getAddress().equals(listeningAddress)) {
                found = true;
                iterator.remove();
                break;
            }
        }
        if (found) {
            ExecutorService executor = executorRef.get();
            updateRunningServices(executor, tempServices);
            updateRunningServices(executor, configuredServices);
        }
        return found;
    }

    protected abstract ListeningAddress getServiceListeningAddress(String address) throws RXException;

    /**
     * The parameter shadows the field, so callers choose which set to reconcile against. All stops
     * finish before any start begins, so a restarted config's old service is shut down before its
     * replacement starts. Example: with {A,B} running and {B,C} wanted, A is stopped and waited
     * for, then C is started.
     */
    private synchronized void updateRunningServices(ExecutorService executor, Set<ConfigType> configuredServices) {
        boolean interrupted = false;
        try {
            List<ConfigType> servicesToShutdown = new ArrayList<ConfigType>();

            for (ConfigType config : runningServices.keySet()) {
                if (!configuredServices.contains(config)) {
                    servicesToShutdown.add(config);
                }
            }

            Map<ConfigType, Future<Void>> stops = new HashMap<ConfigType, Future<Void>>();
            for (ConfigType config : servicesToShutdown) {
                // The handle is removed before the stop completes, so even a failed stop leaves
                // the config no longer recorded as running.
                ServiceControl service = runningServices.remove(config);
                Runnable stopRunnable = createStopServiceRunnable(service, config.getAddress());
                Future<Void> future = executor.submit(stopRunnable, null);
                stops.put(config, future);
            }

            for (Map.Entry<ConfigType, Future<Void>> entry : stops.entrySet()) {
                while (true) {
                    try {
                        // An interrupt does not abandon the wait: it is noted, the same future is
                        // waited on again, and the flag is restored in finally.
                        entry.getValue().get();
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    } catch (ExecutionException e) {
                        // A failed stop is only logged, and the loop goes on to the remaining
                        // stops.
                        Address address = entry.getKey().getAddress();
                        logger.warn("Shutdown of service " + address + " resulted in an exception", e);
                        break;
                    }
                }
            }

            List<ConfigType> servicesToStart = new ArrayList<ConfigType>();

            for (ConfigType config : configuredServices) {
                if (!runningServices.containsKey(config)) {
                    servicesToStart.add(config);
                }
            }

            Map<ConfigType, Future<ServiceControl>> starts = new HashMap<ConfigType, Future<ServiceControl>>();
            for (ConfigType config : servicesToStart) {
                Callable<ServiceControl> startCallable = createStartServiceCallable(config);
                Future<ServiceControl> future = executor.submit(startCallable);
                starts.put(config, future);
             }

            for (Map.Entry<ConfigType, Future<ServiceControl>> entry : starts.entrySet()) {
                while (true) {
                    try {
                        ServiceControl service = entry.getValue().get();
                        // Only services whose start returned a handle are recorded; a failed start
                        // is logged and stays unrecorded.
                        runningServices.put(entry.getKey(), service);
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    } catch (ExecutionException e) {
                        logger.warn("Service startup resulted in an exception", e);
                        break;
                    }
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns the task that launches the service for a config and yields its control handle.
     */
    protected abstract Callable<ServiceControl> createStartServiceCallable(ConfigType config);

    protected Runnable createStopServiceRunnable(ServiceControl service, Address address) {
        return new Stop(service, address);
    }

    /**
     * Runs one service's shutdown on an executor thread, logging any failure instead of
     * propagating it, so the stop future completes normally.
     */
    private class Stop implements Runnable {
        private final ServiceControl service;
        private final Address address;

        private Stop(ServiceControl service, Address address) {
            this.service = service;
            this.address = address;
        }

        @Override
        public void run() {
            try {
                service.shutdown();
            } catch (InterruptedException ignore) {
                logger.warn("Caught InterruptedException attempting to shut down service: " + address.getFullAddress());
            } catch (Throwable e) {
                logger.warn("Caught unexpected exception attempting to shut down service: " + address.getFullAddress(), e);
            }
        }
    }
}
