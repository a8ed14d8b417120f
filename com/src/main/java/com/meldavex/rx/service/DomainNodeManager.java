/*
 * Plugs domain-node services into the generic ServiceManager. create() wraps a cached thread pool
 * in an ExecutorServiceManager and passes it, with this class's logger, to the superclass. The
 * overrides parse listening addresses as DomainNodeListeningAddress and produce a Start task for
 * each DomainNodeConfig. When called, that task logs the node address and asks the
 * DomainNodeLauncher to launch the node with its identity file and the domain's address and
 * certificate file.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.authentication.ListeningAddress;
import com.meldavex.rx.service.config.DomainNodeConfig;
import com.meldavex.rx.service.node.DomainNodeLauncher;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.state.executor.CachedThreadPoolFactory;
import com.meldavex.rx.service.state.executor.ExecutorServiceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class DomainNodeManager extends ServiceManager<DomainNodeConfig> {
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static DomainNodeManager create(DomainNodeLauncher launcher) {
        // The executor manager is built here rather than in the constructor so it can be handed to
        // super(), which must be the constructor's first statement.
        final ExecutorServiceManager<ExecutorService> executorRef = new ExecutorServiceManager<>(
            new CachedThreadPoolFactory(threadFactory));
        return new DomainNodeManager(executorRef, launcher);
    }

    private final DomainNodeLauncher launcher;

    private DomainNodeManager(ExecutorServiceManager<ExecutorService> executorRef, DomainNodeLauncher launcher) {
        super(executorRef, logger);
        this.launcher = launcher;
    }

    @Override
    protected ListeningAddress getServiceListeningAddress(String listeningAddress) throws RXException {
        return DomainNodeListeningAddress.getInstance(listeningAddress);
    }

    @Override
    protected Callable<ServiceControl> createStartServiceCallable(DomainNodeConfig serviceConfig) {
        return new Start(launcher, serviceConfig);
    }

    /**
     * Holds one config and the manager's launcher. Launching happens only inside call(), so each
     * call() invokes launch again with the same captured config.
     */
    private static class Start implements Callable<ServiceControl> {
        private final DomainNodeLauncher launcher;
        private final DomainNodeConfig config;

        private Start(DomainNodeLauncher launcher, DomainNodeConfig config) {
            this.launcher = launcher;
            this.config = config;
        }

        @Override
        public ServiceControl call() throws RXException {
            logger.info("Launching domain node " + config.getAddress().getFullAddress());
            return launcher.launch(config.getAddress(), config.getNodeIdentityFile(), config.getDomainAddress(), config.getDomainCertificateFile());
        }
    }
}
