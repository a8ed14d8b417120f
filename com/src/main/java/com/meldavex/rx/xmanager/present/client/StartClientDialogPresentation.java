/*
 * Base presentation for a client-start task dialog. It adapts the worker bean's progress-message
 * property into an observable queue and feeds it to an activity log presentation. It also returns
 * the close command the caller supplied, so closing the dialog runs that command.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.model.queue.indirect.IndirectObservableQueue;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.present.task.TaskActivityLogPresentation;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentation;
import com.meldavex.rx.xmanager.worker.StartClientWorker;

public class StartClientDialogPresentation extends TaskDialogPresentation {

    private final TaskActivityLogPresentation logPresentation;
    private final Command<Void> closeCommand;

    public StartClientDialogPresentation(Bean<? extends StartClientWorker> bean, Command<Void> closeCommand) {
        super(bean);

        this.closeCommand = closeCommand;

        // Wraps the PROGRESS_MESSAGES property in an indirect queue, so the log reads the messages
        // through this property of the bean.
        final ObservableQueue<RXMsg> messages = IndirectObservableQueue.create(
                bean.getProperty(BackgroundTask.PROGRESS_MESSAGES)
        );

        logPresentation = new TaskActivityLogPresentation(messages);
    }

    public TaskActivityLogPresentation getLogPresentation() {
        return logPresentation;
    }

    /**
     * Returns the close command from the constructor instead of a command built by the superclass.
     */
    @Override
    public Command<?> getCloseCommand() {
        return closeCommand;
    }

}
