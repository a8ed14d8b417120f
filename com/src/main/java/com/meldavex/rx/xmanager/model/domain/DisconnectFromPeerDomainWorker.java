package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;

import java.util.ResourceBundle;

/**
 * Marked as a HiddenTask, but it uses the same label as the ordinary domain disconnect.
 */
public class DisconnectFromPeerDomainWorker extends AbstractDisconnectWorker implements HiddenTask {
    /**
     * Create and execute a task that disconnects from a domain
     *
     * @param executors     the task executors
     * @param domainModel   the domain model
     * @return              the task that was executed
     */
    public static DisconnectFromPeerDomainWorker execute(TaskExecutors executors, DomainModel domainModel) {
        // Create and start a task to disconnect from a domain
        ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String label = rb.getString("LABEL_DisconnectFromDomainTask");
        DisconnectFromPeerDomainWorker task = new DisconnectFromPeerDomainWorker(label, executors, domainModel);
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
    private DisconnectFromPeerDomainWorker(String name, TaskExecutors executors, DomainModel domainModel) {
        super(name, executors, domainModel);
    }

    /**
     * Unlike DisconnectFromDomainWorker, this releases the peer connection before shutting down
     * the local node. Keep both classes in mind when changing the order.
     */
    @Override
    protected void run() {
        // Disconnect the domain model
        disconnectDomainModel();

        // Disconnect from the domain
        disconnectFromDomain();

        // Shutdown the local node
        shutdownLocalNode();
    }
}
