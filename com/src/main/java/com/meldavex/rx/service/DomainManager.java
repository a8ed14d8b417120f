/*
 * Plugs domain services into the generic ServiceManager. The static factory builds an executor
 * manager around a cached thread pool and hands it, with this class's logger, to the superclass.
 * The two overrides supply the domain-specific behaviour: one turns a listening-address string
 * into a DomainListeningAddress, and the other wraps a DomainConfig and the manager's
 * DomainLauncher in a Callable whose call() does the launch and returns its ServiceControl.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.authentication.ListeningAddress;
import com.meldavex.rx.service.config.DomainConfig;
import com.meldavex.rx.service.domain.DomainLauncher;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.service.state.executor.CachedThreadPoolFactory;
import com.meldavex.rx.service.state.executor.ExecutorServiceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class DomainManager extends ServiceManager<DomainConfig> {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Builds the executor manager before the constructor runs because the private constructor must
     * pass it straight to super(). The cached pool is created from the inherited threadFactory.
     */
    @NotNull
    public static DomainManager create(DomainLauncher launcher) {
        final ExecutorServiceManager<ExecutorService> executorRef = new ExecutorServiceManager<>(
            new CachedThreadPoolFactory(threadFactory));
        return new DomainManager(executorRef, launcher);
    }

    private final DomainLauncher launcher;

    private DomainManager(ExecutorServiceManager<ExecutorService> executorRef, DomainLauncher launcher) {
        super(executorRef, logger);
        this.launcher = launcher;
    }

    @Override
    protected ListeningAddress getServiceListeningAddress(String listeningAddress) throws RXException {
        return DomainListeningAddress.getInstance(listeningAddress);
    }

    @Override
    protected Callable<ServiceControl> createStartServiceCallable(DomainConfig serviceConfig) {
        return new Start(launcher, serviceConfig);
    }

    /**
     * Creating a Start only captures the launcher and config, so nothing is launched until call()
     * runs. An RXException from the launch goes to whoever invokes call().
     */
    private static class Start implements Callable<ServiceControl> {
        private final DomainLauncher launcher;
        private final DomainConfig config;

        private Start(DomainLauncher launcher, DomainConfig config) {
            this.launcher = launcher;
            this.config = config;
        }

        @Override
        public ServiceControl call() throws RXException {
            logger.info("Launching domain " + config.getAddress().getFullAddress());
            return launcher.launch(config.getAddress(), config.getRootIdentityFile(), config.getDomainIdentityFile(), config.getDatabaseDirectory(), config.getRecoveryFile());
        }
    }
}
