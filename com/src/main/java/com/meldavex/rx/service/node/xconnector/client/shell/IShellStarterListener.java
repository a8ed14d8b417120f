/*
 * Callbacks that give shell starter listeners each chunk of raw bytes read from or written to the
 * host.
 */
package com.meldavex.rx.service.node.xconnector.client.shell;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterListener;

public interface IShellStarterListener extends IClientStarterListener {
	void dataReceived(byte[] data) throws InvocationException;
	void dataSent(byte[] data) throws InvocationException;
}
