/*
 * Dialog presentation for starting a client through a shell starter. It works like the exec
 * variant, with one difference: it reads the TERMINAL buffer of the worker's ShellStarterProxy and
 * feeds it to a terminal presentation instead of an output presentation. A single stateless
 * factory wraps each worker in a BeanHolder and builds this presentation.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.ShellStarterProxy;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentation;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentationFactory;
import com.meldavex.rx.xmanager.worker.StartClientViaShellWorker;

public class StartClientViaShellDialogPresentation extends StartClientDialogPresentation {

    /**
     * Shared instance, because Factory holds no state.
     */
    private final static Factory factory = new Factory();

    public static TaskDialogPresentationFactory<StartClientViaShellWorker> getFactory() {
        return factory;
    }



    private static class Factory implements TaskDialogPresentationFactory<StartClientViaShellWorker> {

        private Factory() {
        }

        /**
         * Wraps each worker in a new BeanHolder and passes the close command through to the base
         * class.
         */
        public TaskDialogPresentation create(StartClientViaShellWorker task, Command<Void> closeCommand) {
            return new StartClientViaShellDialogPresentation(BeanHolder.create(task), closeCommand);
        }

    }

    private final ClientTerminalPresentation terminalPresentation;

    public StartClientViaShellDialogPresentation(Bean<? extends StartClientViaShellWorker> bean, Command<Void> closeCommand) {
        super(bean, closeCommand);

        // Follows the property path CLIENT_STARTER_PROXY, then TERMINAL, so the terminal follows
        // the proxy's buffer.
        final Value<ObservableStringBuffer> terminal = bean.getProperty(
                StartClientViaShellWorker.CLIENT_STARTER_PROXY, ShellStarterProxy.TERMINAL
        );

        terminalPresentation = new ClientTerminalPresentation(terminal);
    }

    public ClientTerminalPresentation getTerminalPresentation() {
        return terminalPresentation;
    }
}
