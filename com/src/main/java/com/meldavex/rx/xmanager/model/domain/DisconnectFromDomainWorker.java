package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.task.TaskExecutors;

import java.util.ResourceBundle;

/**
 * This class is responsible for disconnecting from a domain.
 * This includes disconnecting the domain model,
 * stopping the local node
 * and disconnecting from the domain.
 */
public class DisconnectFromDomainWorker extends AbstractDisconnectWorker {
    /**
     * Create and execute a task that disconnects from a domain
     *
     * @param executors     the task executors
     * @param domainModel   the domain model
     * @return              the task that was executed
     */
    public static DisconnectFromDomainWorker execute(TaskExecutors executors, DomainModel domainModel) {
        // Create and start a task to disconnect from a domain
        ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String label = rb.getString("LABEL_DisconnectFromDomainTask");
        DisconnectFromDomainWorker task = new DisconnectFromDomainWorker(label, executors, domainModel);
        // Disconnecting happens on the background executor, and this method returns before it has
        // finished.
        executors.getBackgroundExecutor().execute(task);
        return task;
    }

    /**
     * Create a disconnect worker.
     *
     * @param name         the task name
     * @param executors    the task executors
     * @param domainModel  the domain model
     */
    private DisconnectFromDomainWorker(String name, TaskExecutors executors, DomainModel domainModel) {
        super(name, executors, domainModel);
    }

    /**
     * The order is the reverse of connecting: the model first, then the local node, and the domain
     * connection last. This way the node is shut down while its connection still exists.
     */
    @Override
    protected void run() {
        // Disconnect the domain model
        disconnectDomainModel();

        // Shutdown the local node
        shutdownLocalNode();

        // Disconnect from the domain
        disconnectFromDomain();
    }
}
