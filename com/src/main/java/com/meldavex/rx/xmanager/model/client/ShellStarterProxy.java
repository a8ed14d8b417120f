/*
 * Client starter proxy for shell sessions that turns received terminal bytes into text and
 * collects it in an observable string buffer. A private listener, registered in the constructor,
 * passes each received chunk through a VT string builder. It then appends the result to the buffer
 * that getTerminal exposes.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.buffer.MutableArrayStringBuffer;
import com.meldavex.rx.bind.model.buffer.MutableStringBuffer;
import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterForUser;
import com.meldavex.rx.service.node.xconnector.client.shell.IShellStarterListener;
import com.meldavex.rx.service.node.xconnector.client.shell.telnet.VTStringBuilder;

public class ShellStarterProxy extends ClientStarterProxy {

    public static final Property<ShellStarterProxy, ObservableStringBuffer> TERMINAL = Property.get(ShellStarterProxy.class, ObservableStringBuffer.class, "terminal");

    /**
     * Only grows over the life of the proxy. In this class only the listener appends to it, and
     * callers see it through the read-only ObservableStringBuffer type.
     */
    private final MutableStringBuffer terminal = new MutableArrayStringBuffer();

    public ShellStarterProxy(ForegroundExecutor foregroundExecutor, ClientStarterForUser clientStarter) throws InvocationException {
        super(foregroundExecutor, clientStarter);
        // Registered only for this exact class, not for subclasses.
        if (getClass() == ShellStarterProxy.class) {
            registerListener(new MyShellStarterListener());
        }
    }

    public final ObservableStringBuffer getTerminal() {
        return terminal;
    }

    // -----------------------------------------------------------------------
    // MyShellStarterListener
    // -----------------------------------------------------------------------

    private class MyShellStarterListener extends MyStarterListener implements IShellStarterListener {

        private final VTStringBuilder builder = new VTStringBuilder();

        private MyShellStarterListener() {
            super();
        }

        @Override
        public void dataSent(byte[] data) {

        }

        @Override
        public void dataReceived(byte[] data) {
            // Each chunk is converted on its own: the builder is cleared after its text is copied
            // to the terminal. The next dataReceived call therefore starts from an empty builder
            // instead of appending earlier output again.
            builder.append(data);
            String text = builder.toString();
            terminal.append(text);
            builder.clear();
        }

    }

}
