/*
 * Base for launchable processes: executeImpl asks the subclass's start for a stateful service,
 * publishes it for shutdown, then blocks until that service shuts down. A one-count latch and an
 * atomic reference are shared between executeImpl and shutdown, which may run on another thread.
 * shutdown waits on the latch, so it never looks for the service before start has returned or
 * thrown.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.launcher.ChildApplication;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.service.state.ObservableStateful;
import com.meldavex.rx.service.state.Stateful;
import com.meldavex.rx.xmanager.ApplicationBase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.Logger;

/**
 * The {@code ServiceApp} class is the base for the other launchable RX process classes.
 */
public abstract class ServiceApp extends ApplicationBase implements ChildApplication {
    protected static final int SUCCESS = 0;
    protected static final int SECURITY_INIT_ERROR = 1;
    protected static final int INVALID_PARAMETERS = 2;

    private final AtomicReference<ObservableStateful> serviceRef = new AtomicReference<ObservableStateful>();
    /**
     * Released once start has returned or thrown; shutdown blocks on it until then.
     */
    private final CountDownLatch shutdownBarrier = new CountDownLatch(1);

    protected ServiceApp(Logger logger) {
        super(true, logger);
    }

    @Override
    protected final void executeImpl(String[] args, DomainVersionListener domainVersionListener) throws FatalApplicationException {
        ObservableStateful service;
        try {
            service = start(args, domainVersionListener);
            serviceRef.set(service);
        } finally {
            shutdownBarrier.countDown();
        }
        service.waitForShutdown();
    }

    /**
     * Command to shutdown this process
     */
    public final void shutdown() {
        boolean interrupted = false;
        // An interrupt during the wait is remembered and the wait retried, and the flag is
        // restored afterwards so the caller still sees the interrupt.
        try {
            while (true) {
                try {
                    shutdownBarrier.await();
                    break;
                } catch (InterruptedException ignored) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        Stateful service = serviceRef.get();
        if (service != null) {
            service.shutdown();
        }
    }

    /**
     * This is the starting point into an RX Process
     * @param args Command line arguments
     * @param domainVersionListener a non-null {@link com.meldavex.rx.launcher.DomainVersionListener} instance.
     */
    protected abstract ObservableStateful start(String[] args, DomainVersionListener domainVersionListener) throws FatalApplicationException;
}
