/*
 * A starter listener that also receives each chunk of raw output bytes read from the running
 * command.
 */
package com.meldavex.rx.service.node.xconnector.client.exec;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterListener;

public interface IExecStarterListener extends IClientStarterListener {
    void dataReceived(byte[] data) throws InvocationException;
}
