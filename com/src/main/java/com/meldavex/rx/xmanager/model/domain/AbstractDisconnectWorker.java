package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.service.node.Node;

/**
 * Base for the disconnect tasks. It keeps the domain model given at construction, and each
 * subclass's run() chooses the order of the three steps.
 */
abstract class AbstractDisconnectWorker extends BackgroundRunnable {
    private final DomainModel domainModel;

    /**
     * Create a disconnect worker.
     *
     * @param name         the task name
     * @param executors    the task executors
     * @param domainModel  the domain model
     */
    AbstractDisconnectWorker(String name, TaskExecutors executors, DomainModel domainModel) {
        super(name, executors);
        this.domainModel = domainModel;
    }

    /**
     * Shutdown the local node.
     */
    protected void shutdownLocalNode() {
        // There may be no local node, and then there is nothing to shut down.
        Node node = domainModel.getLocalNode();
        if (node != null) {
            node.shutdown();
        }
    }

    /**
     * Disconnect the domain model.
     */
    protected void disconnectDomainModel() {
        domainModel.disconnect();
    }

    /**
     * Disconnect from the domain.
     */
    protected void disconnectFromDomain() {
        // Release the domain connection
        InvocationCloser.release(domainModel.getDomainForUser());
    }
}
