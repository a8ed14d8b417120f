/*
 * Disconnects a domain model as a background task that implements HiddenTask. The model is
 * disconnected first and the domain connection after it.
 */
package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;

import java.util.ResourceBundle;

public class StopLocalDomainWorker extends AbstractDisconnectWorker implements HiddenTask {

    /**
     * Reads the title from the resource bundle, starts the worker on the background executor and
     * returns it without waiting.
     */
    public static StopLocalDomainWorker execute(TaskExecutors taskExecutors, DomainModel domainModel) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String title = bundle.getString("LABEL_DisconnectFromDomainTask");
        StopLocalDomainWorker worker = new StopLocalDomainWorker(title, taskExecutors, domainModel);
        taskExecutors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private StopLocalDomainWorker(String title, TaskExecutors taskExecutors, DomainModel domainModel) {
        super(title, taskExecutors, domainModel);
    }

    @Override
    protected void run() {
        disconnectDomainModel();
        disconnectFromDomain();
    }
}
