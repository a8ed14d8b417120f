/*
 * Saves the user key sources file on the background executor, writing it to the path that
 * PathPolicy supplies. The static execute method builds a worker, submits it at once and returns
 * it to the caller. The constructor is private, so every worker is created through execute.
 * HiddenTask is implemented together with BackgroundRunnable.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;
import com.meldavex.rx.identifiable.xml.UserKeySourcesFileWriter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.path.PathPolicy;

public class SaveUserKeySourcesWorker extends BackgroundRunnable implements HiddenTask {
    private final UserKeySourcesFile file;

    public static SaveUserKeySourcesWorker execute(TaskExecutors executors, UserKeySourcesFile file) {
        SaveUserKeySourcesWorker worker = new SaveUserKeySourcesWorker(executors, file);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private SaveUserKeySourcesWorker(TaskExecutors executors, UserKeySourcesFile file) {
        super(executors);
        this.file = file;
    }

    @Override
    protected void run() throws RXException {
        // A new writer is created on each run, so workers keep no writer state between runs.
        UserKeySourcesFileWriter writer = new UserKeySourcesFileWriter();
        // Any RXException from writing propagates out of run.
        writer.writeToFile(file, PathPolicy.getInstance().getUserKeySourcesFile());
    }

}
