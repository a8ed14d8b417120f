/*
 * Plugs host-node services into the generic ServiceManager. The static factory builds a
 * cached-thread-pool executor manager and hands it, with this class's logger, to the superclass.
 * The overrides parse listening addresses as HostNodeListeningAddress and turn each HostNodeConfig
 * into a Start task. When called, that task logs the node address and asks the HostNodeLauncher to
 * launch the node with the root and node identity files, the PAM service name and the FIPS flag.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.authentication.ListeningAddress;
import com.meldavex.rx.service.config.HostNodeConfig;
import com.meldavex.rx.service.node.HostNodeLauncher;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;
import com.meldavex.rx.service.state.executor.CachedThreadPoolFactory;
import com.meldavex.rx.service.state.executor.ExecutorServiceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class HostNodeManager extends ServiceManager<HostNodeConfig> {
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static HostNodeManager create(HostNodeLauncher launcher) {
        // Created before construction because the private constructor forwards it to super(). The
        // pool's threads come from the inherited threadFactory.
        final ExecutorServiceManager<ExecutorService> executorRef = new ExecutorServiceManager<>(
            new CachedThreadPoolFactory(threadFactory));
        return new HostNodeManager(executorRef, launcher);
    }

    private final HostNodeLauncher launcher;

    private HostNodeManager(ExecutorServiceManager<ExecutorService> executorRef, HostNodeLauncher launcher) {
        super(executorRef, logger);
        this.launcher = launcher;
    }

    @Override
    protected ListeningAddress getServiceListeningAddress(String listeningAddress) throws RXException {
        return HostNodeListeningAddress.getInstance(listeningAddress);
    }

    @Override
    protected Callable<ServiceControl> createStartServiceCallable(HostNodeConfig serviceConfig) {
        return new Start(launcher, serviceConfig);
    }

    /**
     * Pairs the manager's launcher with one config. No launch happens at construction, only when
     * call() runs.
     */
    private static class Start implements Callable<ServiceControl> {
        private final HostNodeLauncher launcher;
        private final HostNodeConfig config;

        private Start(HostNodeLauncher launcher, HostNodeConfig config) {
            this.launcher = launcher;
            this.config = config;
        }

        @Override
        public ServiceControl call() throws RXException {
            logger.info("Launching host node " + config.getAddress().getFullAddress());
            // isFips is passed through as a plain boolean, so the launcher alone decides what FIPS
            // mode changes.
            return launcher.launch(config.getAddress(), config.getRootIdentityFile(), config.getNodeIdentityFile(), config.getPamServiceName(), config.isFips());
        }
    }
}
