/*
 * Remote administration calls available to a peer after login: reload, shut down, or restart the
 * service process at a given address.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.ipc.ProcessForPeer;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;

public interface ServiceForPeer extends ProcessForPeer {
    void reload() throws InvocationException;

    void shutdown() throws InvocationException;

    void restart(String processAddress) throws InvocationException, RXException;
}
