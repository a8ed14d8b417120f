/*
 * Abstract base for background callables that produce a DomainModel subtype, typed as a
 * HiddenTask, and passing the name and executors straight to BackgroundCallable.
 */
package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;

public abstract class AbstractConnectWorker<DomainModelType extends DomainModel> extends BackgroundCallable<DomainModelType> implements HiddenTask {
    public AbstractConnectWorker(String name, TaskExecutors executors) {
        super(name, executors);
    }
}
