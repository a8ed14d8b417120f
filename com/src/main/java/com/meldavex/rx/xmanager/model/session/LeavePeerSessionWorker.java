/*
 * A hidden background task that disconnects from one peer domain. It runs the model's disconnect
 * on the foreground executor and then waits for the returned task, so a failed disconnect ends
 * this worker with an exception rather than being logged away.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.domain.PeerDomainModel;
import com.meldavex.rx.xmanager.model.domain.PeerDomainsModel;

public class LeavePeerSessionWorker extends BackgroundRunnable implements HiddenTask
{
    private final PeerDomainsModel model;
    private final PeerDomainModel domain;

    public static LeavePeerSessionWorker execute(
        TaskExecutors executors,
        final PeerDomainsModel model,
        final PeerDomainModel domain)
    {
        // Starts the worker on the background executor right away and returns it without waiting.
        LeavePeerSessionWorker worker = new LeavePeerSessionWorker(executors,model,domain);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private LeavePeerSessionWorker(
        TaskExecutors executors,
        final PeerDomainsModel model,
        final PeerDomainModel domain)
    {
        // No task name is passed here, unlike the join worker.
        super(executors);
        this.model = model;
        this.domain = domain;
    }

    @Override
    protected void run()
        throws RXException, InterruptedException
    {
        getForegroundExecutor().invokeAndWait(
            new InfallibleForegroundCallable<BackgroundTask<Void>>()
            {
                @Override
                protected BackgroundTask<Void> call()
                {
                    return model.disconnectFromPeerDomain(domain);
                }
            }).getResult();
    }
}
