/*
 * Dialog presentation for starting a client through an exec starter. A single stateless factory
 * wraps each worker in a BeanHolder and builds this presentation. The presentation reads the
 * output buffer that the worker's starter proxy exposes. Everything from the base class is kept,
 * including the progress log and the close command.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.ExecStarterProxy;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentation;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentationFactory;
import com.meldavex.rx.xmanager.worker.StartClientViaExecWorker;

public class StartClientViaExecDialogPresentation extends StartClientDialogPresentation {

    /**
     * One shared instance is enough because Factory holds no state.
     */
    private final static Factory factory = new Factory();

    public static TaskDialogPresentationFactory<StartClientViaExecWorker> getFactory() {
        return factory;
    }



    private static class Factory implements TaskDialogPresentationFactory<StartClientViaExecWorker> {

        private Factory() {
        }

        /**
         * Wraps the given worker in a new BeanHolder on each call, so each dialog gets its own
         * bean around its task.
         */
        public TaskDialogPresentation create(StartClientViaExecWorker task, Command<Void> closeCommand) {
            return new StartClientViaExecDialogPresentation(BeanHolder.create(task), closeCommand);
        }

    }

    private final ClientOutputPresentation outputPresentation;

    public StartClientViaExecDialogPresentation(Bean<? extends StartClientViaExecWorker> bean, Command<Void> closeCommand) {
        super(bean, closeCommand);

        // Follows the two-step property path CLIENT_STARTER_PROXY, then OUTPUT. The value follows
        // the output buffer of whatever proxy the worker currently holds.
        final Value<ObservableStringBuffer> terminal = bean.getProperty(
                StartClientViaExecWorker.CLIENT_STARTER_PROXY, ExecStarterProxy.OUTPUT
        );

        outputPresentation = new ClientOutputPresentation(terminal);
    }

    public ClientOutputPresentation getOutputPresentation() {
        return outputPresentation;
    }
}
