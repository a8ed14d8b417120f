/*
 * Wraps an IExecStarterListener reached through an invocation end point. When the wrapped listener
 * is no longer available, the wrapper stops forwarding output and unregisters itself.
 */
package com.meldavex.rx.service.node.xconnector.client.exec;

import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.WeakClientStarterListener;

import org.jetbrains.annotations.NotNull;

public class WeakExecStarterListener extends WeakClientStarterListener implements IExecStarterListener {
    public WeakExecStarterListener(InvocationEndPoint endPoint, IExecStarterListener listener) {
        super(endPoint, listener);
    }

    @Override
    public void dataReceived(byte[] data) throws InvocationException {
        IExecStarterListener listener = getListener();
        if (listener != null) {
            listener.dataReceived(data);
        } else {
            // A null listener means there is nowhere to deliver the data, so the wrapper
            // unregisters and this chunk is dropped.
            unregister();
        }
    }

    @Override
    @NotNull
    protected IExecStarterListener getListener() {
        return (IExecStarterListener) super.getListener();
    }
}
